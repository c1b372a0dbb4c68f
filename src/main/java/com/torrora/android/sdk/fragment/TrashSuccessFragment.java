/*
 * Final screen after an account is trashed: inflates the success layout and finishes the host
 * activity when either the close icon or the done button is tapped. It has no state of its own and
 * never claims the back press.
 */
package com.torrora.android.sdk.fragment;

import android.app.Activity;
import com.torrora.android.sdk.base.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.torrora.android.sdk.resource.ids.Id;
import com.torrora.android.sdk.resource.ids.Layout;

public class TrashSuccessFragment extends BaseFragment {

    private ImageView closeButton;
    private Button doneButton;

    public String tag = "TrashSuccess";

    public static TrashSuccessFragment newInstance(){
        TrashSuccessFragment fragment = new TrashSuccessFragment();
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

    /**
     * The layout is inflated without a parent, so its root layout parameters are not resolved
     * against the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag,"onCreateView");
        View view = inflater.inflate(Layout.trash_success_fragment,null);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View v) {
        Log.d(tag,"initView");

        closeButton = (ImageView) v.findViewById(Id.trash_success_close_button);
        doneButton = (Button) v.findViewById(Id.trash_success_done_button);

        // Both buttons end the whole flow by finishing the activity rather than popping back to
        // the confirmation screen.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }
}
