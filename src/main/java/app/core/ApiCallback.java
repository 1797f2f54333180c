/*
 * Receives the reply to an HTTP request and, by the mode fixed at construction, either fills the
 * shared AppConfig and AppConfig2 state from the configuration reply or builds the server list
 * shown by a MainActivity. Mode 0 is the configuration path started by AppConfig.requestConfig. On
 * success it calls AppConfig.markReady; otherwise it sets the failure flags and runs every ready
 * listener itself, so waiters still learn the outcome. Any other mode appends parsed entries to
 * the activity's items, attaches a new adapter to its grid and refreshes the state views. Both
 * reply bodies are JSON objects whose LIVETV array carries the records.
 */
package app.core;

import android.content.Context;
import android.util.Base64;
import android.util.Log;


import com.soldalio.newplayer.MainActivity;
import com.soldalio.newplayer.R;

import java.util.ArrayList;

import network.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiCallback extends ResponseCallback {

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE VARIABLES
    /////////////////////////////////////////////////////////////////////////////////////////////

    public final int mode;
    /**
     * Mode 0 uses this only to look up string resources; every other mode casts it to MainActivity
     * without a check, so it must be one there.
     */
    public final Context context;

    /////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    /////////////////////////////////////////////////////////////////////////////////////////////

    public ApiCallback(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC OVERRIDEN METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override public void onFailure(int statusCode) {
        // Mode 0 clears loading and ready and sets failed before notifying, so a listener that
        // reads AppConfig sees the final state.
        switch (mode) {
            case 0:
                Log.e(AppConfig.TAG, "Application configuration request failed; HTTP " + statusCode);
                AppConfig.loading = false;
                AppConfig.ready = false;
                AppConfig.failed = true;

                // Iterating a copy lets a listener add or remove itself from readyListeners while
                // being run, which would otherwise break the iteration.
                for (Runnable listener : new ArrayList<>(AppConfig.readyListeners))
                    listener.run();
                break;
            default:
                MainActivity activity = (MainActivity) context;
                // A reply for a finishing or destroyed activity is dropped, so no state or view of
                // a closing screen is changed.
                if (activity.isFinishing() || activity.isDestroyed())
                    return;

                activity.loading = false;
                activity.failed = true;
                // The flags are set first so the refresh reflects the failure.
                activity.updateStateViews();
                break;
        }
    }

    @Override public void onResponse(byte[] data) {
        switch (mode) {
            case 0:
                try {
                    // A null body becomes a JSONException so it takes the same failure path as a
                    // malformed reply.
                    if (data == null)
                        throw new JSONException("Empty configuration response");

                    JSONObject configPayload = new JSONObject(new String(data));
                    // Only the first LIVETV element is read; an empty array throws JSONException
                    // and ends in the failure block.
                    JSONObject config = configPayload.getJSONArray("LIVETV").getJSONObject(0);
                    // A record carrying a status key skips all assignments and falls through to
                    // the failure handling below, without the decode log line.
                    if (!config.has("status")) {
                        // Keys come from string resources. Each get call throws JSONException when
                        // its key is missing or of the wrong type, and all of them run before any
                        // field is assigned, so a partly bad record leaves AppConfig2 unchanged.
                        boolean adsEnabled = config.getBoolean(context.getString(R.string.banner_ad));
                        boolean trialActive = config.getBoolean(context.getString(R.string.donation));
                        String baseUrl = config.getString(context.getString(R.string.website));
                        // Values read here but not kept must still be present and of the right
                        // type, or the whole record is rejected.
                        config.getInt(context.getString(R.string.app_author));
                        config.getInt(context.getString(R.string.app_contact));
                        String bannerLinkUrl = config.getString(context.getString(R.string.banner_web_url));
                        String supportUrl = config.getString(context.getString(R.string.web_url));
                        String bannerImageUrl = config.getString(context.getString(R.string.banner_image_web_url));
                        config.getBoolean(context.getString(R.string.dv));
                        int configVersion = config.getInt(context.getString(R.string.app_version));
                        config.getBoolean(context.getString(R.string.loop));
                        config.getBoolean(context.getString(R.string.repocket));

                        AppConfig2.adsEnabled = adsEnabled;
                        AppConfig2.trialActive = trialActive;
                        AppConfig2.baseUrl = baseUrl;
                        AppConfig2.bannerLinkUrl = bannerLinkUrl;
                        AppConfig2.supportUrl = supportUrl;
                        AppConfig2.bannerImageUrl = bannerImageUrl;
                        AppConfig2.configVersion = configVersion;

                        // The optional information fields default to off and to an empty message
                        // when absent.
                        AppConfig.informationEnabled = config.optBoolean("information_enabled", false);
                        AppConfig.informationMessage = config.optString("information_message", "").trim();
                        // Longer messages are cut to their first 8000 characters; a 9000-character
                        // message keeps characters 0 to 7999.
                        if (AppConfig.informationMessage.length() > 8000)
                            AppConfig.informationMessage = AppConfig.informationMessage.substring(0, 8000);

                        // markReady resets the flags, bumps the revision and notifies listeners;
                        // the return skips the failure block below.
                        AppConfig.markReady();
                        return;
                    }
                } catch (JSONException exception) {
                    Log.e(AppConfig.TAG, "Application configuration could not be decoded");
                }

                // Reached after a decode error or a status record.
                AppConfig.loading = false;
                AppConfig.ready = false;
                AppConfig.failed = true;

                for (Runnable listener : new ArrayList<>(AppConfig.readyListeners))
                    listener.run();
                break;
            default:
                MainActivity activity = (MainActivity) context;
                if (activity.isFinishing() || activity.isDestroyed())
                    return;

                // A null body is read as empty, which fails to decode like any other bad reply.
                String responseText = data == null ? "" : new String(data);

                try {
                    JSONObject json = new JSONObject(responseText);
                    JSONArray array = json.getJSONArray("LIVETV");

                    // Records holding a status key are skipped instead of failing the whole reply.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        if (!jsonObject.has("status")) {
                            ServerEntry serverEntry = new ServerEntry();
                            serverEntry.cid = jsonObject.getString("cid");
                            serverEntry.title = jsonObject.getString("category_name");
                            String categoryType = jsonObject.getString("category_type");

                            if ("2".equals(categoryType)) {
                                new String(Base64.decode(jsonObject.getString("token1").substring(16), Base64.NO_WRAP));
                            }

                            // Entries are appended to the activity's existing list, which is not
                            // cleared here.
                            activity.items.add(serverEntry);
                        }
                    }
                } catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException exception) {
                    // The catch covers JSON errors, bad Base64 and too-short tokens alike. Entries
                    // added before the error are kept, and failed is set only when nothing was
                    // added, so a reply that breaks on its third record still shows the first two.
                    Log.e(TAG, "Catalogue response could not be fully decoded");
                    activity.failed = activity.items.isEmpty();
                }

                activity.loading = false;
                // A new adapter is built over the same items list on every reply and is watched by
                // a StateObserver.
                activity.adapter = new ServerAdapter(activity, activity.items, activity.gridView);
                activity.adapter.registerAdapterDataObserver(new StateObserver(activity));
                activity.gridView.setAdapter(activity.adapter);

                // A search entered before the reply arrived is applied again to the new adapter's
                // filter.
                if (!activity.searchQuery.isEmpty())
                    activity.adapter.filter.filter(activity.searchQuery);

                activity.updateStateViews();
                break;
        }
    }

    /**
     * Log tag for catalogue messages; mode 0 logs under AppConfig.TAG instead.
     */
    protected static final String TAG = "StreamCatalogue";
}
