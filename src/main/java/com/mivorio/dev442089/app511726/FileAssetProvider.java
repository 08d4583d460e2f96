/*
 * Serves files bundled in the app's assets to other apps through a content provider, where the URI
 * path minus its leading slash names the asset. query returns one row with name, MIME type, data
 * column and, when the asset's length reads as nonzero, its size. The open methods return an asset
 * file descriptor. getType always reports image/jpeg, and insert, delete and update change
 * nothing. onCreate must run first, since query and the open methods read the stored asset
 * manager.
 */
package com.mivorio.dev442089.app511726;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provides files located in the "assets" folder.
 */
public class FileAssetProvider extends ContentProvider {
	private AssetManager assetManager;

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		AssetFileDescriptor fd = null;
		// Dropping the first character strips the leading slash, so path "/img/a.jpg" gives asset
		// name "img/a.jpg".
		String fileId = uri.getPath().substring(1);
		long len = 0;
		if (fileId != null) {
			try {
				fd = assetManager.openFd(fileId);
				if (fd != null) {
					len = fd.getLength();
					// Only the length is needed here, so the descriptor is closed right away.
					fd.close();
				}
			} catch (IOException ignored) {
			}
		}
		// A length of zero means the asset could not be opened or is empty, and then the SIZE
		// column is left out rather than reported as zero.
		MatrixCursor cursor = len == 0 ? new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA})
									: new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA});

		// Values must follow the column order chosen above, and the last path segment serves as
		// both display name and data value.
		Object[] vals = len == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
									: new Object[]{uri.getLastPathSegment(), len, "image/jpeg", uri.getLastPathSegment()};
		cursor.addRow(vals);

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		String fileId = uri.getPath().substring(1);
		if (fileId == null) throw new FileNotFoundException(buildOpenErrorMessage(uri));

		try {
			// openFd throws IOException for a missing asset, and this is turned into
			// FileNotFoundException, the only checked exception this method may throw.
			return assetManager.openFd(fileId);
		} catch (IOException e) {
			throw new FileNotFoundException(buildOpenErrorMessage(uri));
		}
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		String fileId = uri.getPath().substring(1);
		if (fileId == null) throw new FileNotFoundException(buildOpenErrorMessage(uri));

		try {
			return assetManager.openFd(fileId);
		} catch (IOException e) {
			throw new FileNotFoundException(buildOpenErrorMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	/**
	 * Builds the message from a string resource through the application instance, with the URI
	 * filled in.
	 */
	private static String buildOpenErrorMessage(Uri uri) {
		return MivorioApplication.getInstance()
				.getString(R.string.unable_to_open_file, uri);
	}
}
