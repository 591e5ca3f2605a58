/*
 * Builds the path seq.jpg under the app's external Files/parent/folder directory, creating the
 * directories first and returning null if that fails.
 */
package br.com.evvania.utils

import android.content.Context
import android.os.Environment

import java.io.File

object GetMediaFile {



    fun getOutputMediaFile(mContext : Context, parent : String, folder : String, seq : Int) : File? {
        var mediaStorageDir = File(Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                + mContext.packageName
                + "/Files/" + parent + "/" + folder)

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }

        val mediaFile = File(mediaStorageDir.path + File.separator + seq.toString() + ".jpg")

        // An existing photo with the same sequence number is deleted, so the returned path is
        // empty and ready for the caller to write.
        if (mediaFile.isFile && mediaFile.exists()) {
            mediaFile.delete()
        }

        return mediaFile


    }
}
