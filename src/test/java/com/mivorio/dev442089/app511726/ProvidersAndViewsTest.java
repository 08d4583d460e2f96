/*
 * Checks the assets ContentProvider through the ContentResolver (metadata row, MIME type, bytes
 * and the missing-file case), DetachingRecyclerView releasing its adapter when removed from its
 * parent, and that the Glide module decodes gallery photos as ARGB_8888. Asset bytes read straight
 * from AssetManager are the expected values.
 */
package com.mivorio.dev442089.app511726;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * FileAssetProvider, DetachingRecyclerView and the Glide module.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersAndViewsTest {
    /**
     * Authority of the asset provider; the path after it is an asset path, e.g.
     * Gallery69166/gallery_1/teal.jpg.
     */
    private static final String ASSETS = "content://com.mivorio.dev442089.app511726.assets/";

    @Test
    public void theAssetProviderDescribesAndOpensAGalleryPhoto() throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(ASSETS + "Gallery69166/gallery_1/teal.jpg");
        byte[] photo = Screens.read(RuntimeEnvironment.getApplication().getAssets().open("Gallery69166/gallery_1/teal.jpg"));

        // A null projection asks for the provider's default columns, which must include display
        // name, size and MIME type.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The display name is the last path segment, and the size equals the asset's byte count.
        assertEquals("teal.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        assertEquals(photo.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        assertEquals("image/jpeg", resolver.getType(uri));
        cursor.close();

        // The stream must return exactly the asset's bytes.
        assertArrayEquals(photo, Screens.read(resolver.openInputStream(uri)));
    }

    @Test
    public void aMissingAssetHasNoSizeAndCannotBeOpened() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(ASSETS + "Gallery69166/gallery_1/missing.jpg");

        // A missing asset still yields a row with its name, but the SIZE column is left out rather
        // than filled.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        cursor.close();

        try {
            resolver.openInputStream(uri);
            fail();
        } catch (FileNotFoundException e) {
            // The open failure reaches the caller as FileNotFoundException carrying this exact
            // message.
            assertEquals("Unable to open file " + uri, e.getMessage());
        }
    }

    @Test
    public void theRecyclerViewDropsItsAdapterWhenDetached() {
        // A started screen provides contentAdLayout, a parent already attached to a window, so
        // adding the RecyclerView attaches it.
        MivorioActivity activity = Screens.start(Gallery69170_Content.class, null).get();
        LinearLayout parent = (LinearLayout) activity.findViewById(R.id.contentAdLayout);
        DetachingRecyclerView recycler = new DetachingRecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int type) {
                return new RecyclerView.ViewHolder(new View(group.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        parent.addView(recycler);
        // idle runs the pending layout so the attach completes before the adapter is checked.
        Screens.idle();
        assertNotNull(recycler.getAdapter());

        // Removing the view detaches it from the window, which must clear the adapter.
        parent.removeView(recycler);
        assertNull(recycler.getAdapter());
    }

    @Test
    public void galleryPhotosAreDecodedAsArgb8888ThroughTheRegisteredModule() throws Exception {
        MivorioActivity activity = Screens.start(Gallery69165_Content.class, 1).get();
        Drawable drawable = Screens.photo(Screens.page(activity, 1));
        // Glide may wrap the result in a crossfade TransitionDrawable; layer 1 holds the loaded
        // image.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        // ARGB_8888 shows the registered module's decode format took effect; a failed cast would
        // mean Glide delivered another drawable type.
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) drawable).getBitmap().getConfig());
    }
}
