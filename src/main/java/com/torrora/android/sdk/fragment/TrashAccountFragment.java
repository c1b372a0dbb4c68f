/*
 * Confirms deletion of the logged-in account: shows its uid, and on confirm sends a trash request
 * off the main thread. A true "result" clears the local login session and replaces this screen
 * with TrashSuccessFragment through the activity's static fragment manager; a false result
 * finishes the activity. Cancel and back both finish the activity without a request.
 */
package com.torrora.android.sdk.fragment;

import android.app.Activity;
import com.torrora.android.sdk.base.BaseFragment;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrora.android.sdk.activity.TrashAccountActivity;
import com.torrora.android.sdk.connect.PayApi;
import com.torrora.android.sdk.connect.RequestBuilder;
import com.torrora.android.sdk.resource.ids.Id;
import com.torrora.android.sdk.resource.ids.Layout;
import com.torrora.android.sdk.service.GameSessionManager;
import com.torrora.android.sdk.utils.DeviceUtils.WidgetIds;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;

import org.json.JSONObject;

public class TrashAccountFragment extends BaseFragment {

    private ImageView backButton;
    private TextView uidText;
    private Button confirmButton;
    private Button cancelButton;

    public String tag = "TrashAccountFragment";

    public static TrashAccountFragment newInstance(){
        TrashAccountFragment fragment = new TrashAccountFragment();
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag,"onCreateView");
        View view = inflater.inflate(Layout.trash_account_fragment,null);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View v) {
        Log.d(tag,"initView");
        confirmButton = (Button) v.findViewById(Id.trash_confirm_button);
        cancelButton = (Button) v.findViewById(Id.trash_cancel_button);
        backButton = (ImageView) v.findViewById(Id.trash_back_button);
        uidText = (TextView) v.findViewById(Id.trash_uid_text);
        // The uid comes from the current session, so a session must exist when the view is built.
        String uid = GameSessionManager.getInstance().getLoginSession().getUserData().getUid();
        uidText.setText(uid);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag,"请求cUserTrash接口");
                startTrashRequest();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getActivity().finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Runs the request on a new thread so the network call stays off the UI thread; each tap
     * starts another thread and another request.
     */
    public void startTrashRequest(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid",GameSessionManager.getInstance().getLoginSession().getUserData().getUid());
                    // tStatus 1 is sent with the uid; the response JSON must hold a boolean
                    // "result" or getBoolean throws into the catch below.
                    params.put("tStatus",1);
                    JSONObject trashResponse = PayApi.requestUserTrash(RequestBuilder.buildParams(getActivity(),params));
                    Log.d(tag,"trashResult:"+trashResponse.toString());
                    if (trashResponse.getBoolean("result")) {
                        //更改成功
                        //清理本地数据
                        GameSessionManager.getInstance().setLoginSession(null);
                        TrashSuccessFragment fragment = TrashSuccessFragment.newInstance();
                        switchFragment(fragment);
                    }else {
                        Log.d(tag,"变更失败");
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    QGLog.LogException(e);
                }
            }
        });
        thread.start();
    }
    /**
     * Replaces the trash container's contents and adds the step to the back stack;
     * commitAllowingStateLoss lets the commit go through after state is saved, and a failing
     * commit, for example once the activity is destroyed, is logged and dropped.
     */
    public void switchFragment(BaseFragment newFragment) {
        Log.d(tag,newFragment.getClass().getName());
        FragmentTransaction transaction = TrashAccountActivity.fragmentManager.beginTransaction();
        transaction.replace(WidgetIds.trash_fragment_container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            Log.d(tag, "commit fragment but destoryed");
        }
    }

    /**
     * Returns false, never claiming the back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
