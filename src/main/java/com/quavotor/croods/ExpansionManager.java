/*
 * Builds paths for Android expansion (OBB) files under external storage's Android/obb/<package>
 * folder, and also offers helpers to unzip an archive and create a directory. getAPKExpansionFiles
 * and getObbDirFile check the mount state and whether the files exist. ExpansionPath and
 * GetObbDirPath only build strings. File names follow main.<version>.<package>.obb and
 * patch.<version>.<package>.obb.
 */
package com.quavotor.croods;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ExpansionManager
{
    /**
     * Appended to the external storage root; the leading and trailing slashes let the package name
     * follow directly.
     */
    private static final String OBB_PATH = "/Android/obb/";

    // scan sdcard path...
    public static String[] getAPKExpansionFiles(Context ctx, int mainVersion, int patchVersion)
    {
        String packageName = ctx.getPackageName();

        Tools.SDKLog("pkgName:"+packageName);
        Vector<String> ret = new Vector<String>();
        // When storage is not mounted, the result is an empty array rather than null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File expPath = Environment.getExternalStorageDirectory();
            // main file
            File flroot = new File(expPath.toString() + OBB_PATH + packageName);
            // A version of zero or less skips that file; for example, (5, 0) can return at most
            // the main file.
            if (flroot.exists() && mainVersion > 0)
            {
                String strMainPath = String.format("%s%smain.%s.%s.obb",  flroot, File.separator, mainVersion, packageName);
                File main = new File(strMainPath);
                if (main.exists())
                {
                    ret.add(strMainPath);
                }
            }
            // patch file
            if (flroot.exists() && patchVersion > 0)
            {
                String strPatchPath = String.format("%s%spatch.%s.%s.obb",  flroot, File.separator, patchVersion, packageName);
                File patch = new File(strPatchPath);
                if (patch.exists())
                {
                    ret.add(strPatchPath);
                }
            }
        }
        // The array holds 0 to 2 paths, with main before patch.
        String[] retArray = new String[ret.size()];
        ret.toArray(retArray);
        return retArray;
    }

    // path of the obb directory (nCode == 0) or of the main obb file
    public static String getObbDirFile(Context ctx, int nCode)
    {
        String packageName = ctx.getPackageName();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            String strMainPath = Environment.getExternalStorageDirectory().toString() + OBB_PATH + packageName;
            File obbDir = new File(strMainPath);
            // nCode 0 returns the folder path without checking that it exists; a negative code
            // falls through to null.
            if (nCode == 0)
            {
                return strMainPath;
            }

            if (obbDir.exists() && nCode > 0)
            {
                strMainPath += File.separator + "main."+ nCode + "." + packageName + ".obb";
                File main = new File(strMainPath);

                // isFile means a directory with the same name does not count as present.
                if (main.isFile())
                {
                    Tools.SDKLog("MainFile"+strMainPath);
                    return strMainPath;
                }
                else
                {
                    Tools.SDKLog("return 2:"+strMainPath);
                }
            }
            else
            {
                Tools.SDKLog("return 1:"+obbDir);
            }
        }
        else
        {
            Tools.SDKLog("return 00:"+ Environment.getExternalStorageState());
        }

        return null;
    }

    /**
     * Does no mount or existence check and always returns a string. Example: version 12 and
     * package com.x give <root>/Android/obb/com.x/main.12.com.x.obb.
     */
    public static String ExpansionPath(Context ctx, int mainVersion)
    {
        String packageName = ctx.getPackageName();

        File expPath = Environment.getExternalStorageDirectory();

        File flroot = new File( expPath.toString() + OBB_PATH + packageName);
        String strMainPath = String.format("%s%smain.%s.%s.obb",  flroot, File.separator, mainVersion, packageName);
        Tools.SDKLog("strMainPath:"+strMainPath);
        return strMainPath;
    }

    public static String GetObbDirPath(Context ctx)
    {
        // Returns the shared root ending in "/", without the package segment; callers append it
        // themselves.
        return Environment.getExternalStorageDirectory() + OBB_PATH;
    }


    public void unzip(File source, String destination) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(source));
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            String entryName = entry.getName();
            if (entry.isDirectory()) {
                // Strips the trailing slash that zip directory entries carry before creating the
                // folder.
                entryName = entryName.substring(0, entryName.length() - 1);
                new File(destination + File.separator + entryName).mkdirs();

            } else {
                File f = new File(destination + File.separator + entryName);
                // skip entries that would end up outside the destination
                if (!f.getCanonicalPath().startsWith(new File(destination).getCanonicalPath() + File.separator)) {
                    continue;
                }
                f.getParentFile().mkdirs();
                // Any existing file is overwritten, since FileOutputStream truncates it.
                f.createNewFile();
                FileOutputStream fos = new FileOutputStream(f);
                int readSize = 0;
                byte[] buff = new byte[1024];
                while ((readSize = zis.read(buff)) != -1) {
                    fos.write(buff, 0, readSize);
                    fos.flush();
                }
                fos.close();
            }
        }
        zis.close();
    }
    /**
     * Creates the directory if it does not exist yet.
     *
     * @param outputFilename directory path
     * @return the given path
     */
    public String createDirectoryIfNeeded(String outputFilename)
    {
        File dir = new File(outputFilename);
        // The result of mkdirs is ignored, and the path is returned whether or not the directory
        // now exists.
        if (!dir.exists() || !dir.isDirectory())
        {
            dir.mkdirs();
        }
        return outputFilename;
    }
}
