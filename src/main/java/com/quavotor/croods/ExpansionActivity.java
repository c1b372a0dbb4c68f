/*
 * Startup activity that gets storage permissions, makes sure the main expansion (OBB) file for the
 * current version code exists with the expected MD5, and then launches MainActivity. onCreate
 * hands permission handling to PermissionMgr. Success leads to CheckObb, exit finishes the
 * activity, and settings opens the app details screen; returning from it re-triggers the
 * fragment's Request. CheckObb compares the file's MD5 with the obb_md5 resource. On a mismatch,
 * DownloadObb reuses a valid cached copy or downloads one into the external cache, verifies it and
 * copies it into the OBB folder, after which CheckObb runs again and, on a match, onSplashStop
 * starts the game.
 */
package com.quavotor.croods;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fkysr.gptw.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ExpansionActivity extends Activity
{
    private RelativeLayout relativeLayout;
    /**
     * Created on the main thread; the download thread posts all dialog and progress updates
     * through it.
     */
    Handler mHandler = new Handler();
    SharedPreferences sharedPreferences;
    /**
     * Checked by CheckPermission one at a time, in this order.
     */
    private static String[] permissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Code for CheckPermission's own requests, distinct from the fragment's code, so each handler
     * sees only its own results.
     */
    public static final int CODE_PERMISSION_REQUEST = 101010;
    PermissionMgr permissionMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        relativeLayout = new RelativeLayout(this);
        // The layout stays invisible over a white background, so the user sees only the dialogs
        // this activity shows.
        relativeLayout.setBackgroundColor(getBackgroundColor());
        relativeLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setContentView(relativeLayout, relativeLayoutParams);

        // This preference records whether the permanent-denial dialog was ever shown; loading it
        // into Tools.IsPermissionSecond makes the fragment's buttons open settings on this launch.
        sharedPreferences = getApplicationContext().getSharedPreferences("PERMISSION_FIRST_PUSH", MODE_PRIVATE);
        Tools.IsPermissionSecond = sharedPreferences.getBoolean("TAG_IS_DENIED", false);

        permissionMgr = new PermissionMgr();
        // The actions passed are: finished runs CheckObb, exit finishes the activity, and settings
        // opens the app details screen.
        permissionMgr.requestUserPermission( this, () -> CheckPermissionFinished(), () -> finish(), () -> CheckPermissionGoto(), null);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Tools.SDKLog( "resultCode:" + requestCode );

        switch (requestCode){
            // Each result reruns CheckPermission, which requests the next missing permission and
            // returns true, so CheckObb runs only once every listed permission is granted.
            case CODE_PERMISSION_REQUEST:
                if (CheckPermission()) {
                    return;
                }
                CheckObb();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only ever writes true and never resets it, so once set the settings behaviour persists
        // across launches.
        if (Tools.IsPermissionSecondChange && sharedPreferences != null)    {
            sharedPreferences.edit().putBoolean("TAG_IS_DENIED", true).apply();
        }
    }

    public void onSplashStop() {
        Tools.SDKLog("ExpansionActivity onSplashStop");

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /** 检查权限 */
    public boolean CheckPermission()
    {
        // Requests the first missing permission and returns true, which gives one request per
        // round; false means all are already granted.
        for (int i = 0; i < permissions.length; i++)
        {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), permissions[i]) != PackageManager.PERMISSION_GRANTED)
            {
                Tools.SDKLog("没有权限:"+permissions[i]);
                ActivityCompat.requestPermissions(this, new String[]{permissions[i]}, CODE_PERMISSION_REQUEST);
                return true;
            }
        }
        return false;
    }

    public void CheckPermissionFinished() {
        CheckObb();
    }

    public void CheckPermissionGoto() {
        // Opens this package's app details settings; request code 100 is what onActivityResult
        // checks for.
        Uri packageURI = Uri.parse("package:" + getApplicationInfo().packageName);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tools.SDKLog("requestCode:" + requestCode);
        if (requestCode == 100) {
            // Re-requests through the fragment that PermissionMgr keeps statically, so the
            // fragment receives a fresh result after the user returns.
            if (PermissionMgr.CFragment != null) {
                PermissionMgr.CFragment.Request();
            }
        }
    }

    public void CheckObb(){
        Tools.SDKLog("CheckObb");
        // The version name is used as a channel segment in the server file name.
        int code = Tools.GetVersionCode(this);
        String channel = Tools.GetVersionName(this);
        // Used when the file does not exist; it is compared with obb_md5 like a real hash.
        String strMD5 = "nil";
        String strPath = ExpansionManager.ExpansionPath(getApplicationContext(), code);
        if (strPath != null) {
            File file = new File(strPath);
            Tools.SDKLog("is exists:" +file.exists());
            if (file.exists()) {
                strMD5 = Tools.GetMD5(strPath);
                Tools.SDKLog("obb MD5:"+strMD5);
            }

            if (!getResources().getString(R.string.obb_md5).equals(strMD5)) {
                Tools.SDKLog("obb MD5 不一致:" + getResources().getString(R.string.obb_md5));
                // Creates the shared Android/obb root if it is missing.
                File dirFile = new File(ExpansionManager.GetObbDirPath(getApplicationContext()));
                if  (!dirFile.exists())  {
                    dirFile.mkdirs();
                }
                // Example: channel "1.0", code 12, package com.x gives the server name
                // main.1.0.12.com.x.obb and the local name main.12.com.x.obb, which is the name
                // ExpansionPath looks for.
                String strFileName = String.format("main.%s.%s.%s.obb", channel, code, getPackageName());
                String strKeyName = String.format("main.%s.%s.obb", code, getPackageName());
                // The base URL comes from the system property obb.downloadUrl, with a built-in
                // fallback.
                String strObbPath = System.getProperty("obb.downloadUrl", "http://downloads.example/obb/") + strFileName;
                DownloadObb(strKeyName, strObbPath);
            }
            else {
                onSplashStop();
            }
        }
        else {
            Tools.SDKLog("is exists is null");
        }
    }

    public void DownloadObb(final String obbFileName, final String url) {
        Tools.SDKLog("obbName:"+ obbFileName);
        Tools.SDKLog("urlin:"+url);
        // dirPath is the package's own OBB folder, and path is the cache file under the local
        // name; copying the cache file into dirPath yields exactly the path that CheckObb tests.
        final String dirPath = ExpansionManager.GetObbDirPath(this) + "/" + getPackageName();
        final String path = getApplicationContext().getExternalCacheDir().getPath() + "/" +obbFileName;

        File cacheFileTemp = new File( path );
        Tools.SDKLog("cache:"+path +"    "+ cacheFileTemp.exists());
        // A cached file with the right MD5 is copied straight into place, which skips the
        // download.
        if (cacheFileTemp.exists()) {
            String md5HashTemp = Tools.GetMD5(path);
            Tools.SDKLog("MD5:" + md5HashTemp);
            if (getResources().getString(R.string.obb_md5).equals(md5HashTemp)) {
                Tools.SDKLog("Md5正确");
                // The two-argument copy places the single file into dirPath and then calls
                // CheckObb again, which verifies the result and launches the game.
                copyFolder(path, dirPath);
                return;
            }
            else {
                Tools.SDKLog("Md5不相同,下载");
            }
        }
        else {
            Tools.SDKLog("没有缓存文件 开始下载");
        }

        // The progress dialog is built on the main thread via the handler, because DownloadObb may
        // be reached from the download thread through the retry path.
        mHandler.post(() -> {
            ProgressDialog progress = new ProgressDialog(ExpansionActivity.this);
            progress.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progress.setTitle(R.string.download_obb_title);
            progress.setMessage(getResources().getString(R.string.download_obb_message));
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setCanceledOnTouchOutside(false);
            progress.setOnKeyListener((dialog, keyCode, event) -> {

                // Consumes the back key, so the user cannot dismiss the progress dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;
            });
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Tools.SDKLog("进度条被取消");
                }
            });

            File obbDir = new File(dirPath);
            if (!obbDir.exists()) {
                obbDir.mkdirs();
            }

            // Network and file I/O run on this thread; every UI change is posted back through
            // mHandler.
            new Thread() {
                @Override
                public void run() {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    long length = 0;
                    InputStream is = null;
                    try {
                        HttpResponse response = httpclient.execute(get);
                        HttpEntity entity = response
                                .getEntity();
                        is = entity.getContent();
                        // A failure up to this point closes the progress dialog and offers retry
                        // or close through onDownloadFailed.
                        length = entity.getContentLength();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onDownloadFailed(progress);
                        return;
                    }

                    final long totalLength = length;
                    // Size in megabytes with a 1e6 divisor; for example, 150,000,000 bytes shows
                    // as "150.0 M".
                    final double mLength = (length * 1.0) / 1e6;

                    try {
                        mHandler.post(() -> {
                            progress.setMax((int) totalLength);
                            progress.setProgress(0);
                            progress.show();
                        });
                        Tools.SDKLog("copyFolder:" + path + ",   " + dirPath);
                        File newFile = new File(path);
                        FileOutputStream outSt = null;

                        if (is != null) {
                            newFile.setExecutable(true, false);
                            newFile.setReadable(true, false);
                            newFile.setWritable(true, false);

                            outSt = new FileOutputStream(newFile);

                            byte[] buffer = new byte[4096];
                            long count = 0;
                            // 上次刷新进度的时间
                            long lastRefreshTime = 0;

                            int readLength = 0;
                            lastRefreshTime = (new Date()).getTime();

                            while ((readLength = is.read(buffer)) != -1) {

                                outSt.write(buffer, 0, readLength);
                                count += readLength;
                                long currentTime = (new Date()).getTime();

                                // Progress updates go out only after more than 100 ms have passed
                                // since the last one, which limits how much work is posted to the
                                // main thread.
                                if (currentTime - lastRefreshTime >100)
                                {
                                    // The byte count is captured in a final local so the posted
                                    // lambda uses the value from this moment.
                                    final int downloaded = (int) count;
                                    mHandler.post(() -> {
                                        progress.setProgress(downloaded);
                                        progress.setProgressNumberFormat(String.format("%.1f M/%.1f M", downloaded * 1e-6, mLength));
                                    });
                                    lastRefreshTime = currentTime;
                                }
                            }
                        }
                        outSt.flush();

                        if (outSt != null) {
                            outSt.close();
                            File downloadedFile = new File(path);
                            if (downloadedFile.exists()) {
                                String md5Downloaded = Tools.GetMD5(path);
                                Tools.SDKLog("MD5:" + md5Downloaded);
                                // A matching MD5 copies the file into place and rechecks; a
                                // mismatch deletes the cache file, so the next attempt downloads
                                // it again.
                                if (getResources().getString(R.string.obb_md5).equals(md5Downloaded)) {
                                    Tools.SDKLog("copyFolder:" + path + ",   " + dirPath);
                                    copyFolder(path, dirPath);
                                } else {
                                    Tools.SDKLog("Md5不相同,不复制");
                                    downloadedFile.delete();
                                }
                            }
                        }
                        // The progress dialog closes after the verify-and-copy step, whatever that
                        // step's outcome.
                        mHandler.post(() -> progress.cancel());

                    } catch (Exception e) {
                        e.printStackTrace();
                        onDownloadFailed(progress);
                    }
                }
            }.start();
        });
    }

    /** 下载失败: 关闭进度条, 提示重试或关闭 */
    private void onDownloadFailed(final ProgressDialog progress) {
        // Runs on the main thread; retry restarts from CheckObb, and close finishes the activity.
        mHandler.post(() -> {
            progress.cancel();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.download_obb_title)
                    .setMessage(R.string.download_obb_failed)
                    .setPositiveButton(R.string.download_obb_retry, (dialog, which) -> CheckObb())
                    .setNeutralButton(R.string.permission_denied_close, (dialog, which) -> finish())
                    .setCancelable(false)
                    .show();
        });
    }

    /**
     * Copies every file in sFolder into tFolder, recursing into subfolders with bFirst false, so
     * CheckObb runs only once after the top-level copy; any exception is logged and ends the copy.
     */
    public void copyFolder(final String sFolder, final String tFolder, boolean bFirst)
    {
        try {
            //如果目标文件夹不存在，就创建上
            (new File(tFolder)).mkdirs();
            String[] fileNames = (new File(sFolder)).list();
            Tools.SDKLog("oldpath:"+ sFolder +"   :"+fileNames);
            for (int i = 0; i < fileNames.length; i++)
            {
                File tempFile ;
                if (sFolder.endsWith(File.separator)) {
                    tempFile = new File(sFolder + fileNames[i]);
                } else {
                    tempFile = new File(sFolder + File.separator + fileNames[i]);
                }

                if (tempFile.isFile()) {
                    FileInputStream input = new FileInputStream(tempFile);
                    FileOutputStream output = new FileOutputStream(tFolder + "/" + (tempFile.getName()));
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while ( (len = input.read(b)) != -1) {
                        output.write(b, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                if (tempFile.isDirectory()) {// 如果是子文件夹,按上面的步骤来一遍
                    copyFolder(sFolder + "/" + fileNames[i], tFolder + "/" + fileNames[i], false);
                }
            }

            if (bFirst) {
                Tools.SDKLog("复制完成");
                CheckObb();
            }
        } catch (Exception e) {
            Tools.SDKLog("复制整个文件夹内容操作出错:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Copies the single file sFolder into the folder tFolder under its own name. CheckObb runs
     * only when more than 1000 bytes were copied; a copy of 1000 bytes or fewer ends the flow
     * without a recheck or launch.
     */
    public void copyFolder(final String sFolder, final String tFolder)
    {
        File tempFile = new File(sFolder);
        if (tempFile.exists()) {
            try {
                FileInputStream input = new FileInputStream(tempFile);
                FileOutputStream output = new FileOutputStream(tFolder + "/" + (tempFile.getName()));
                byte[] b = new byte[1024 * 5];
                int len;
                int sum = 0;
                while ( (len = input.read(b)) != -1) {
                    sum += len;
                    output.write(b, 0, len);
                }
                output.flush();
                output.close();
                input.close();
                Tools.SDKLog("复制完成:" + sum);
                if (sum > 1000) {
                    CheckObb();
                }
                return;
            }
            catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
            catch (Exception e)
            {
                Tools.SDKLog("复制整个文件夹内容操作出错");
                e.printStackTrace();
            }
        }
    }

    /**
     * Opaque white as ARGB, used for the hidden background layout.
     */
    public int getBackgroundColor( )
    {
        return 0xffffffff;
    }
}
