/*
 * Lets the user pick one image through the system's content picker and hands back a copy in the
 * app's cache. onCreate launches the picker, onActivityResult copies the chosen content through
 * copyToCache and sets the result, and the activity finishes after every answer, reporting
 * RESULT_CANCELED when no copy was made.
 */
package com.uc.vidchat.common.gallery.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks one picture: it asks the system's picker for an image, copies it to a file of the app's
 * cache and answers with that file's path under "extra_result_selection_path".
 */
public class MatisseActivity extends AppCompatActivity {
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    private static final int REQUEST_CODE_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, such as after a rotation, while
        // the first picker is still open, so launching again would open a second one.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_CODE_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Read before the checks so a null Intent, as on a cancel, leaves uri null instead of
        // throwing.
        Uri uri = data != null ? data.getData() : null;
        if (requestCode == REQUEST_CODE_PICK && resultCode == RESULT_OK && uri != null) {
            try {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(copyToCache(uri).getAbsolutePath());
                Intent result = new Intent();
                result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths);
                setResult(RESULT_OK, result);
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private File copyToCache(Uri uri) throws IOException {
        // The time stamp keeps successive picks from overwriting one another; the name ends in
        // .jpg whatever type was picked.
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Can't open " + uri);
            }
            byte[] buffer = new byte[8192];
            int count;
            // The loop ends when read returns -1 at the end of the stream; each pass writes only
            // the count bytes just read.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        return file;
    }
}
