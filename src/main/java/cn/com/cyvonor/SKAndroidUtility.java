/*
 * Reads files bundled in the app's assets for the Unity side, reports the app's version name, and
 * copies a semicolon-separated list of assets into a directory on disk. Copy progress and
 * completion go back to the Unity object named by SKPlatformListenerName through UnitySendMessage,
 * and copyFileReturnString builds each payload from the format template. Every asset or package
 * lookup goes through UnityPlayer.currentActivity, so that activity must exist before any of these
 * methods run. copyFile returns at once, and the copy itself runs on a new thread that is started
 * from a task posted to the main looper.
 */
package cn.com.cyvonor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SKAndroidUtility {

    /**
     * getFileData returns this on any failure: one shared array holding a single zero byte, so a
     * failed read yields length 1 rather than null.
     */
    static byte[] errorData = new byte[1];


    public static String SKPlatformListenerName = "Platform Listener";
    public static String SKPlatformReceiveFunctionName = "onPlatformFuncReceive";
    /**
     * copyFileReturnString fills this template: the function code, a semicolon, then a JSON
     * object. For example (0, 0.5f, "a/b.txt", "") gives 1001;{"rs":0,
     * "progress":0.5,"curFile":"a/b.txt","error":""}.
     */
    public static String SKPlatformFileCopyFormatString = "%s;{\"rs\":%s, \"progress\":%s,\"curFile\":\"%s\",\"error\":\"%s\"}";

    /**
     * Placed before the semicolon of every copy message that copyFile sends.
     */
    public static int FileCopyFuncCode = 1001;

    /**
     * Loads the whole asset at relativePath, taken relative to the assets root, into memory in 8
     * KB chunks, and returns errorData if anything throws.
     */
    public static byte[] getFileData(String relativePath)
    {

        try {
            InputStream input = UnityPlayer.currentActivity.getAssets().open(relativePath);

            //按块读完整个文件(available()不一定是文件的字节数)
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;

            //将文件中的数据读到byte数组中
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            input.close();

            return output.toByteArray();

        }
        catch (Exception exception) {
            Log.i("Unity","in app: 文件错误或者不存在!!!" +relativePath);
            return errorData;
        }
    }

    /**
     * Returns the running package's versionName, or "1.0.0" if the package lookup throws.
     */
    public static String getVersion()
    {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();


        try {
            PackageInfo pi = pm.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            return pi.versionName;
        }
        catch (Exception exception) {
            return "1.0.0";
        }
    }

    /**
     * rs is 0 while copying, -1 for a failed file and 1 when the batch is finished, matching the
     * values that copyFile passes in.
     */
    static String copyFileReturnString(int retCode, float progress, String curFile,String errorCode)
    {
        return String.format(SKPlatformFileCopyFormatString, FileCopyFuncCode, retCode, progress, curFile, errorCode);
    }

    /**
     * Each entry in relativePaths is used both as the asset path and as the path under
     * outFilePath, so "cfg/a.json" is read from assets/cfg/a.json and written to
     * outFilePath/cfg/a.json.
     */
    static public void copyFile(String relativePaths, final String outFilePath) throws IOException {
        final String[] files = relativePaths.split(";");

        // split drops trailing empty strings, so this branch runs only for input made of
        // semicolons such as ";;". An empty string splits to one empty entry and takes the copy
        // path.
        if (files.length <= 0) {

            UnityPlayer.UnitySendMessage(SKPlatformListenerName, SKPlatformReceiveFunctionName, copyFileReturnString(1, 1.0f, "", ""));
            return;
        }


        // Starting the thread is deferred until the main thread runs this posted task, so copyFile
        // returns before any copying begins on whichever thread called it.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                Thread thread = new Thread() {
                    @Override
                    public void run() {



                        // Progress is divided by the file count so that it covers the whole batch
                        // and not only the current file.
                        float sum = (float) files.length;
                        float status = 0f; //完成状态

                        //循环拷贝文件
                        byte[] datas = new byte[2048];
                        // The 2048-byte buffer above and these stream variables are reused for
                        // every file in the loop.
                        int len = 0;
                        InputStream inputStream = null;
                        OutputStream outputStream = null;

                        String dirPath = "";

                        for(int i=0; i<files.length;i++) {
                            // For example, outFilePath "/data/x" and entry "cfg/a.json" give
                            // fullFilePath "/data/x/cfg/a.json" and dirPath "/data/x/cfg". The
                            // joined "/" means lastIndexOf never returns -1.
                            String singleFileName = files[i];
                            //自己拼接每个文件的写入路径
                            String fullFilePath = outFilePath+"/"+ singleFileName;
                            //获取当前pathname的父路径，也就是当前这个文件夹路径
                            dirPath = fullFilePath.substring(0, fullFilePath.lastIndexOf("/"));

                            Log.d("CyvoNor", "检测文件夹：" + dirPath);
                            //创建文件夹
                            File dirFile = new File(dirPath);
                            if (!dirFile.exists()) {
                                // The result of mkdirs is ignored. If the directory cannot be
                                // created, the failure shows up when the FileOutputStream opens
                                // and goes to the catch below.
                                dirFile.mkdirs();
                            }
                            //写入
                            Log.d("CyvoNor", "拷贝文件：" + singleFileName + "至：" + fullFilePath);
                            try {
                                // The output file is created or truncated before the asset is
                                // opened, so a missing asset leaves an empty file at fullFilePath.
                                outputStream = new FileOutputStream(fullFilePath);
                                inputStream = UnityPlayer.currentActivity.getAssets().open(singleFileName);
                                float totalLen = inputStream.available();
                                float hasReadLen = 0f;
                                // The first read is counted before the loop. For an empty asset it
                                // returns -1, the loop is skipped and no progress message is sent
                                // for that file.
                                len = inputStream.read(datas);//读取数据
                                hasReadLen += len;
                                while (len > 0) {
                                    //写入数据
                                    outputStream.write(datas, 0, len);
                                    len = inputStream.read(datas);
                                    // Math.max keeps the final -1 end-of-stream read from lowering
                                    // the byte count.
                                    hasReadLen += Math.max(len, 0);

                                    // Fraction of the current file plus the number of files
                                    // already done. With 3 files, i=1 and half the file read,
                                    // status is 1.5 and the reported progress is 1.5/3 = 0.5.
                                    status = hasReadLen / totalLen + (i);
                                    UnityPlayer.UnitySendMessage(SKPlatformListenerName, SKPlatformReceiveFunctionName, copyFileReturnString(0, status / sum, singleFileName, ""));
                                }
                                outputStream.flush();
                                inputStream.close();
                                outputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();

                                // status still holds the progress reached so far, for example 1
                                // after the first of four files, which gives 0.25. The loop then
                                // goes on to the next file.
                                UnityPlayer.UnitySendMessage(SKPlatformListenerName, SKPlatformReceiveFunctionName, copyFileReturnString(-1, status / sum, singleFileName, e.toString()));
                            } finally {
                                try {
                                    if (inputStream != null) inputStream.close();
                                    if (outputStream != null) outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // each finished or failed file counts as one completed unit
                            status = i + 1;
                        }

                        Log.i("Unity", "拷贝文件：done!!");

                        // Sent after the loop even when some files failed; failures appear only as
                        // the earlier rs -1 messages.
                        UnityPlayer.UnitySendMessage(SKPlatformListenerName, SKPlatformReceiveFunctionName, copyFileReturnString(1, 1f, "", ""));
                    }
                };
                thread.start();
            }
        });


    }
}
