/*
 * Holds the data for one widget list entry and turns it into a GroupedListHeroWidget.ListEntry on
 * demand. The icon can come from a URL, a resource id or a bundled asset. For an asset, the image
 * is copied into app-private storage so that the entry can point to it by file URI. The data
 * fields are final, so each createListEntry call builds a new entry from the same values.
 */
package com.lanvavik.deviceutil;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.amazon.device.home.GroupedListHeroWidget;
import com.amazon.device.home.HeroWidgetIntent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class representing data item to be represented in a Hero Widget-bound collection.
 *
 */
public class HeroWidgetDataItem {
    private final GroupedListHeroWidget.VisualStyle mVisualStyle;
    /**
     * Alternative icon sources; createListEntry uses only the first non-null one, in the order
     * URL, resource id, asset name.
     */
    private final String mIconUrl;
    private final Integer mIconResId;
    private final String mIconAssetName;
    private final String mPrimaryText;
    private final String mSecondaryText;
    private final HeroWidgetIntent mContentIntent;
    private Context mContext;

    /**
     * Constructs a new data item for use withing widget scope.
     *
     * @param context
     *            the context.
     * @param visualStyle
     *            the visual style.
     * @param iconUrl
     *            the icon URL.
     * @param iconResId
     *            the icon resource identifier.
     * @param iconAssetName
     *            the icon asset name.
     * @param primaryText
     *            the primary text.
     * @param secondaryText
     *            the secondary text.
     * @param contentIntent
     *            the content intent.
     */
    public HeroWidgetDataItem(Context context,
                              GroupedListHeroWidget.VisualStyle visualStyle,
                              String iconUrl,
                              Integer iconResId,
                              String iconAssetName,
                              String primaryText,
                              String secondaryText,
                              HeroWidgetIntent contentIntent) {
        mContext = context;
        mVisualStyle = visualStyle;
        mIconUrl = iconUrl;
        mIconResId = iconResId;
        mPrimaryText = primaryText;
        mSecondaryText = secondaryText;
        mContentIntent = contentIntent;
        mIconAssetName = iconAssetName;
    }

    /**
     * Constructs a {@link com.amazon.device.home.GroupedListHeroWidget.ListEntry} representation of
     * this data item.
     *
     * @return list entry
     */
    public GroupedListHeroWidget.ListEntry createListEntry() {
        // Visual style, content intent and primary text are always set; the icon and the secondary
        // text are set only when supplied.
        GroupedListHeroWidget.ListEntry listEntry =
                new GroupedListHeroWidget.ListEntry<>(mContext)
                        .setVisualStyle(mVisualStyle)
                        .setContentIntent(mContentIntent)
                        .setPrimaryText(mPrimaryText);

        // Set icon if specified.
        if (mIconUrl != null) {
            listEntry.setPrimaryIcon(Uri.parse(mIconUrl));
        } else if (mIconResId != null) {
            listEntry.setPrimaryIcon(mIconResId);
        } else if (mIconAssetName != null) {
            // If all three icon sources are null, the entry gets no primary icon.
            listEntry.setPrimaryIcon(Uri.parse(getIconUri(mIconAssetName)));
        }

        if (mSecondaryText != null) {
            listEntry.setSecondaryText(mSecondaryText);
        }
        return listEntry;
    }

    /**
     * Returns a file URI string for the asset's copy in app-private storage. When a File built
     * from the bare asset name does not exist, the asset is decoded and written back as PNG under
     * that same name through openFileOutput. getFileStreamPath then resolves that name inside the
     * app's files directory, so "mv_widget_tshirt.png" yields a file URI ending in
     * files/mv_widget_tshirt.png.
     */
    public String getIconUri(String assetName) {
        File checkFile = new File(assetName);
        if (!checkFile.exists()) {
            Bitmap bm = getBitmapFromAsset(assetName);
            FileOutputStream out = null;
            try {
                out = mContext.openFileOutput(assetName, Context.MODE_PRIVATE);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File imageFile = mContext.getFileStreamPath(assetName);
        Uri imageUri = Uri.fromFile(imageFile);
        return imageUri.toString();
    }

    /**
     * Decodes the named file from the app's bundled assets into a bitmap and closes the stream
     * after decoding.
     */
    private Bitmap getBitmapFromAsset(String assetName) {
        AssetManager assetManager = mContext.getAssets();

        InputStream istr = null;
        try {
            istr = assetManager.open(assetName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            if (istr != null) istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
