/*
 * Feeds the server grid and builds the QR code hand-off to another app. The adapter shows `items`,
 * a list shared with the caller, which ServerFilter narrows. `allItems` is a copy of the entries
 * made at construction, so a filter can start again from the full set. Each row shows a code taken
 * from the entry's title, plus a secondary label cut from that title. The static helpers form a
 * chain: buildConnectionUrl checks and encodes a server address and MAC, saveQrToCache writes a QR
 * bitmap to a bounded cache and returns a FileProvider URI, and shareQrCode sends that URI to a
 * fixed external activity.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.soldalio.newplayer.MainActivity;
import com.soldalio.newplayer.R;
import com.soldalio.newplayer.TVGridView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import image.ImageLoader;
import search.ServerFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Server-picker adapter. Each row shows the server code derived from the entry title as the
 * headline, with the remaining title text (if any) beneath it.
 */
public final class ServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String TAG = "CategoryAdapter";
    public final String primaryToken;
    public final String secondaryToken;
    /**
     * The filter is created with this adapter and returned by getFilter, so every caller works
     * with the same filter instance.
     */
    public final ServerFilter filter = new ServerFilter(this);
    public final ArrayList<ServerEntry> items;
    /**
     * The copy is made once, in the constructor; entries added to `items` later do not appear
     * here.
     */
    public final ArrayList<ServerEntry> allItems;
    public final Context context;
    public final int itemLayout;
    /**
     * Not read or written anywhere in this class.
     */
    public long latestRequestId;
    public final TVGridView gridView;

    public ServerAdapter(MainActivity context, ArrayList<ServerEntry> items, TVGridView gridView) {
        this.items = items;
        this.allItems = new ArrayList<>(items);
        this.context = context;
        this.itemLayout = R.layout.row_item;
        this.gridView = gridView;
        this.primaryToken = context.getString(R.string.token1);
        this.secondaryToken = context.getString(R.string.token2);
    }

    /**
     * Throws IOException when the cache folder can't be made or listed, when it is full, or when
     * the PNG can't be written. In those cases no new file is left behind.
     */
    public static Uri saveQrToCache(ServerAdapter adapter, Bitmap bitmap) throws IOException {
        File shared = adapter.context.getCacheDir();
        long saveTime = System.currentTimeMillis();
        File qr;
        // Listing, counting and creating the file happen under one lock on ImageLoader.class. This
        // way two saves can't both pass the 256-file check and then both add a file.
        synchronized (ImageLoader.class) {
            File root = new File(shared, "qr-v1");
            if (!root.isDirectory() && !root.mkdirs()) throw new IOException("QR cache unavailable");
            File[] files = root.listFiles();
            if (files == null) throw new IOException("QR cache unavailable");
            // Counts cached QR files; those older than a day are deleted where possible and not counted.
            int fileCount = 0;
            for (File existing : files) {
                if (existing.isFile() && existing.getName().startsWith("bee-v1-") && existing.getName().endsWith(".png")) {
                    // A file counts when it is less than a day old, or when deleting an older file
                    // fails. For example, a file two days old that deletes is not counted, but one
                    // whose delete fails is.
                    if (saveTime - existing.lastModified() < 86400000L || !existing.delete()) fileCount++;
                }
            }
            if (fileCount >= 256) throw new IOException("QR delivery cache is full");
            // createTempFile picks a new unique name under the prefix, so earlier QR images are
            // never overwritten.
            qr = File.createTempFile("bee-v1-", ".png", root);
        }
        try {
            try (FileOutputStream output = new FileOutputStream(qr)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) throw new IOException("QR image could not be written");
            }
            return FileProvider.getUriForFile(adapter.context, adapter.context.getPackageName() + ".provider", qr);
        } catch (Throwable t) {
            qr.delete();
            throw t;
        }
    }

    /**
     * Accepts only an http or https URL with a non-empty host, and a MAC of six two-digit hex
     * pairs separated by colons, in any letter case. Anything else, including text that won't
     * parse as a URI, throws IllegalArgumentException with the same message.
     */
    public static String buildConnectionUrl(String serverUrl, String mac) {
        try {
            URI validUrl = new URI(serverUrl.trim());
            String scheme = validUrl.getScheme();
            if ((!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) || validUrl.getHost() == null || validUrl.getHost().isEmpty() || !mac.trim().matches("(?i)^([0-9A-F]{2}:){5}[0-9A-F]{2}$"))
                throw new IllegalArgumentException("Invalid connection details");
        } catch (URISyntaxException invalid) {
            throw new IllegalArgumentException("Invalid connection details");
        }
        String packedUrl = ui.ThemeUtils.packValue(serverUrl);
        String packedMac = ui.ThemeUtils.packValue(mac);
        // The payload is the two encoded segments joined by a dot, URL first and then MAC. It is
        // appended after a fixed address and a version marker.
        String payload = ui.ThemeUtils.encodeSegment(packedUrl) + "." + ui.ThemeUtils.encodeSegment(packedMac);
        String value = "https://beefortv.com/#bee=v1." + payload;
        // The total length is capped at 1200 characters, and a longer value is refused rather than
        // cut short.
        if (value.length() > 1200) throw new IllegalArgumentException("Connection QR is too large");
        return value;
    }

    /**
     * Sends the QR image to BeeIPTV's sign-in screen; if that screen cannot be opened, shows an
     * explanatory dialog instead.
     */
    public static void shareQrCode(Context c, Uri uri) {
        // The intent names its target component directly instead of letting the user pick an app.
        // FLAG_GRANT_READ_URI_PERMISSION together with the ClipData lets the receiver read the
        // content URI. FLAG_ACTIVITY_NEW_TASK lets `c` be a non-activity context.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName("com.beeiptv.media", "com.beeiptv.media.activity.SignInActivity"));
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setClipData(ClipData.newRawUri("QR code", uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException exception) {
            Log.w(TAG, "BeeIPTV could not be opened: " + exception.getClass().getSimpleName());
            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(c);
            dialog.setTitle(R.string.bee_title);
            dialog.setIcon(R.drawable.ic_info);
            dialog.setMessage(R.string.bee_message);
            dialog.setPositiveButton(R.string.goweb, null);
            dialog.setNegativeButton(R.string.not_now, null);
            AlertDialog alert = dialog.create();
            // The show listener is attached before show() so that it runs on the dialog's first
            // display.
            alert.setOnShowListener(new DialogShowListener(c, alert, 0));
            alert.show();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered, list rather than allItems.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ServerViewHolder h = (ServerViewHolder) holder;
        ServerEntry item = items.get(pos);

        // Primary label: the server code derived from the title.
        String code = ui.ThemeUtils.serverCode(item.title);
        h.serverCodeView.setText(code);

        // Secondary label: the whole title, or only the text after a four-character
        // letter/digit code and its separator.
        String label = item.title;
        // The label is empty when the title is null or equals its own derived code, ignoring case.
        // Otherwise it stays the whole title unless the first four code points form a code of
        // letters and digits with at least one of each. That code must be followed by spaces, one
        // of the separators, spaces and text. For example, "AB12 - Sports" becomes "Sports", while
        // "ABCD - Sports", which has no digit, is kept whole.
        if (label == null || label.equalsIgnoreCase(ui.ThemeUtils.serverCode(label))) {
            label = "";
        } else if (label.codePointCount(0, label.length()) > 4) {
            // Offsets are counted in code points, so a character made of a surrogate pair counts
            // as one of the four.
            int codeEnd = label.offsetByCodePoints(0, 4);
            if (label.substring(0, codeEnd).matches("(?=.*\\p{L})(?=.*\\p{N})[\\p{L}\\p{N}]{4}")) {
                String tail = label.substring(codeEnd);
                if (tail.matches("\\s+[·|:–—-]\\s+\\S.*")) {
                    label = tail.replaceFirst("^\\s+[·|:–—-]\\s+", "");
                }
            }
        }
        h.labelView.setText(label);
        h.labelView.setVisibility(label.isEmpty() ? View.GONE : View.VISIBLE);

        h.itemView.setContentDescription(h.adapter.context.getString(R.string.server_accessibility, item.title));

        // The handler is rebuilt on every bind so that a recycled row acts on the entry it now
        // shows.
        ClickHandler click = new ClickHandler(h, 1, item);
        h.rootLayout.setOnClickListener(click);
        h.rootLayout.setOnLongClickListener(null);
        // Setting a long-click listener, even a null one, marks the view long-clickable, so the
        // flag is cleared afterwards to make long presses do nothing.
        h.rootLayout.setLongClickable(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        // The styling here runs only when a view is created, not on each bind, so recycled rows
        // keep it. It depends on isTvLayout.
        if (ui.ThemeUtils.isTvLayout(view.getContext())) {
            ScreenScaler scale = ui.ThemeUtils.scalerFor(view.getContext());
            view.setMinimumHeight(scale.scaled(76));
            view.setPadding(scale.scaled(10), scale.scaled(8), scale.scaled(10), scale.scaled(8));
            StateListDrawable frame = new StateListDrawable();
            // The focused state is added before the empty-state fallback, because
            // StateListDrawable uses the first state that matches.
            frame.addState(new int[] {android.R.attr.state_focused}, ui.ThemeUtils.outlinedBackground(view, scale, R.color.surface_focused, R.color.accent));
            frame.addState(new int[0], ui.ThemeUtils.outlinedBackground(view, scale, R.color.surface, R.color.outline));
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(0x33F47BB6), frame, null));
            ui.ThemeUtils.setTextSize(view.findViewById(R.id.serverCode), 22f, scale);
            TextView desc = view.findViewById(R.id.text);
            ui.ThemeUtils.setTextSize(desc, 12f, scale);
            desc.setMinLines(0);
            desc.setLineSpacing(scale.scaled(1), 1f);
            ui.ThemeUtils.setTopMargin(desc, scale.scaled(4));
            // Second child of the row.
            View glyph = ((ViewGroup) view).getChildAt(1);
            ui.ThemeUtils.setSize(glyph, scale.scaled(20), scale.scaled(2));
            ui.ThemeUtils.setTopMargin(glyph, scale.scaled(5));
        }
        return new ServerViewHolder(this, view);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

}
