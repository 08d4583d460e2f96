/*
 * Builds one gallery page from its Bundle arguments: newInstance stores asset path, title, caption
 * and caption visibility, onCreateView reads them to load the photo with Glide and fill the texts,
 * and setCaptionVisible writes the new visibility back into the same Bundle before touching any
 * view. Because the Bundle is the one source of that choice, a page whose view is made later, or
 * remade by the framework, shows the caption as last chosen.
 */
package com.mivorio.dev442089.app511726;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One gallery page: the photo from the assets, its title and its caption. The caption can be
 * hidden and shown again; the choice is kept in the arguments, so a page made again keeps it.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "caption_visible";

    private ContentSettings settings;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, ContentSettings settings) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.settings = settings;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        Glide.with(this).load("file:///android_asset/" + args.getString(ARG_ASSET_PATH)).into(photo);
        // The screen's context menu (set as wallpaper, share) opens on a long press on the photo.
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        TextView caption = (TextView) view.findViewById(R.id.photo_caption);
        caption.setText(args.getString(ARG_CAPTION));
        // INVISIBLE rather than GONE keeps the caption's space, so hiding it doesn't move the rest
        // of the page.
        caption.setVisibility(args.getBoolean(ARG_CAPTION_VISIBLE) ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    /**
     * Shows or hides the caption, fading it when animate is set.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // Written before the view check so the choice is saved even when no view exists yet, and
        // onCreateView applies it later.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        View view = getView();

        if (view != null) {
            View caption = view.findViewById(R.id.photo_caption);
            if (animate) {
                caption.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            caption.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
