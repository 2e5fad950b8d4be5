/*
 * Ensures a "Relax" folder exists at the root of external storage. It does nothing when storage
 * isn't mounted or the folder is already there.
 */
package io.valvaro.audiobooks.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DirectoryInitializer extends ContextWrapper {


    private DirectoryInitializer(Context base) {
        super(base);
        initDirectory();
    }

    /**
     * All the work happens in the constructor, so this is the only entry point and the instance is
     * discarded straight away.
     */
    public static void launch(Context base) {
        new DirectoryInitializer(base);
    }

    private void initDirectory() {

        if (isExternalStorageMounted()) {
            createRelaxDir();
        }
    }

    private boolean isRelaxDirPresent() {

        File relaxFile = new File(Environment.getExternalStorageDirectory() + "/Relax");

        // A plain file named Relax counts as absent here, because isDirectory is false for it.
        return relaxFile.isDirectory() && relaxFile.exists();
    }

    private boolean isExternalStorageMounted() {

        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    private void createRelaxDir() {
        if (!isRelaxDirPresent()) {

            Log.d("TAG", "create");
            // Make it
            File relaxFile = new File(Environment.getExternalStorageDirectory(), "Relax");
            // mkdirs also creates any missing parent directories.
            relaxFile.mkdirs();
        }
    }

}
