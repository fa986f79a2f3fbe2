/*
 * Renders a home-screen widget of up to four tappable tiles, each a label and image, from JSON
 * sent in a custom broadcast. onReceive routes that broadcast to update, and standard widget
 * broadcasts reach onUpdate, which calls update without data. update builds views for each placed
 * instance, loads tile images from files under a release directory picked by screen density, and
 * binds each tile to a PendingIntent opening MemberMobileActivity with its link. Without usable
 * JSON it shows two fixed tiles.
 */
package com.garvoto.cfmember.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.garvoto.cfmember.MemberMobileActivity;
import com.garvoto.cfmember.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetProvider extends AppWidgetProvider
{

    /**
     * Cached display density; it is static so it outlives the provider object, and 0 means not yet
     * read.
     */
    private static float SCREEN_DENSITY;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Other intents, including standard widget updates, go to super.onReceive, which
        // dispatches to onUpdate.
        if(intent.hasExtra("dynamicwidgetid"))
        {
            int[] widgetId = intent.getExtras().getIntArray("dynamicwidgetid");
            if(intent.hasExtra("dynamicwidgetdata"))
            {
                String data = intent.getStringExtra("dynamicwidgetdata");
                String path = intent.getStringExtra("releaseFilePath");
                // update refreshes every instance the manager lists for this provider, not only
                // these ids.
                update(context, AppWidgetManager.getInstance(context), widgetId, data, path);
            }
            else
            {
                // Without a payload the fixed two-tile fallback is shown.
                onUpdate(context, AppWidgetManager.getInstance(context), widgetId);
            }
        }
        else
        {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context, appWidgetManager, appWidgetIds, null, null);
    }

    public void update( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, String data, String path) {
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // The appWidgetIds argument is not read; ids are queried again, so every placed instance
        // gets the same views.
        int [] widgetIds  = appWidgetManager.getAppWidgetIds(componentName);

        JSONArray jsonArray = null;
        JSONObject dynamicWidget1 = null, dynamicWidget2 = null, dynamicWidget3 = null, dynamicWidget4 = null;

        // getJSONObject throws past the array's end, so tiles fill in order until the first miss:
        // a two-entry widgets array sets tiles 1 and 2 and leaves 3 and 4 null, which hides them
        // below. Malformed data or a missing widgets key leaves jsonArray null, selecting the
        // fallback.
        if(!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                jsonArray = jsonObject.getJSONArray("widgets");
                dynamicWidget1 = jsonArray.getJSONObject(0);
                dynamicWidget2 = jsonArray.getJSONObject(1);
                dynamicWidget3 = jsonArray.getJSONObject(2);
                dynamicWidget4 = jsonArray.getJSONObject(3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int widgetId : widgetIds) {
            // Views not set below keep the layout's defaults.
            RemoteViews remoteViews = new RemoteViews(
                    context.getPackageName(),
                    R.layout.ql_widget_layout);
                if (jsonArray != null) {
                    // A tile missing name, path or link throws and skips the later tiles, yet the
                    // views set so far are still pushed by updateAppWidget.
                    try {
                        if (dynamicWidget1 != null) {
                            remoteViews.setTextViewText(R.id.widget_txt1, dynamicWidget1.getString("name"));

                            File file = new File(getdrawableFromPath(context, dynamicWidget1.getString("path"), path));
                            // If the density-specific file is absent, the layout's image stays.
                            if (file.exists()) {
                                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                remoteViews.setImageViewBitmap(R.id.widget_image1, myBitmap);
                            }

                            // replace strips every occurrence, so deeplink-/x becomes /x.
                            String link = dynamicWidget1.getString("link").replace("deeplink-", "");
                            // Distinct request codes keep the four PendingIntents apart; intent
                            // matching ignores extras, so a shared code would make every tile
                            // carry the last link.
                            remoteViews.setOnClickPendingIntent(R.id.widget_image1, getPendingSelfIntent(context, link, 1001));
                            remoteViews.setViewVisibility(R.id.widget_layout1, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.widget_layout1, View.GONE);
                        }

                        if (dynamicWidget2 != null) {
                            remoteViews.setTextViewText(R.id.widget_txt2, dynamicWidget2.getString("name"));

                            File file = new File(getdrawableFromPath(context, dynamicWidget2.getString("path"), path));
                            if (file.exists()) {
                                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                remoteViews.setImageViewBitmap(R.id.widget_image2, myBitmap);
                            }

                            String link = dynamicWidget2.getString("link").replace("deeplink-", "");
                            remoteViews.setOnClickPendingIntent(R.id.widget_image2, getPendingSelfIntent(context, link, 1002));
                            remoteViews.setViewVisibility(R.id.widget_layout2, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.widget_layout2, View.GONE);
                        }

                        if (dynamicWidget3 != null) {
                            remoteViews.setTextViewText(R.id.widget_txt3, dynamicWidget3.getString("name"));

                            File file = new File(getdrawableFromPath(context, dynamicWidget3.getString("path"), path));
                            if (file.exists()) {
                                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                remoteViews.setImageViewBitmap(R.id.widget_image3, myBitmap);
                            }

                            String link = dynamicWidget3.getString("link").replace("deeplink-", "");
                            remoteViews.setOnClickPendingIntent(R.id.widget_image3, getPendingSelfIntent(context, link, 1003));
                            remoteViews.setViewVisibility(R.id.widget_layout3, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.widget_layout3, View.GONE);
                        }

                        if (dynamicWidget4 != null) {
                            remoteViews.setTextViewText(R.id.widget_txt4, dynamicWidget4.getString("name"));

                            File file = new File(getdrawableFromPath(context, dynamicWidget4.getString("path"), path));
                            if (file.exists()) {
                                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                remoteViews.setImageViewBitmap(R.id.widget_image4, myBitmap);
                            }

                            String link = dynamicWidget4.getString("link").replace("deeplink-", "");
                            remoteViews.setOnClickPendingIntent(R.id.widget_image4, getPendingSelfIntent(context, link, 1004));
                            remoteViews.setViewVisibility(R.id.widget_layout4, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.widget_layout4, View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Fallback tiles set no text or image, so the layout defaults show; reusing
                    // codes 1001 and 1002 with FLAG_UPDATE_CURRENT overwrites any earlier JSON
                    // links in those intents.
                    remoteViews.setOnClickPendingIntent(R.id.widget_image1,getPendingSelfIntent(context, "/fadurgentcare/search", 1001));
                    remoteViews.setOnClickPendingIntent(R.id.widget_image2,getPendingSelfIntent(context, "/fad/search/", 1002));
                    remoteViews.setViewVisibility(R.id.widget_layout1, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.widget_layout2, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.widget_layout3, View.GONE);
                    remoteViews.setViewVisibility(R.id.widget_layout4, View.GONE);
                }
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    /**
     * Inserts a density folder before the file name and prefixes releasePath: density 3.0, path
     * icons/home.png and releasePath rel give rel/icons/xxhdpi/home.png. path needs a '/';
     * otherwise substring(0, -1) throws StringIndexOutOfBoundsException, which update does not
     * catch.
     */
    private String getdrawableFromPath(Context context, String path, String releasePath) {
        String gradeTag;
        // Read once; a real display reports a positive density.
        if (SCREEN_DENSITY <= 0){
            SCREEN_DENSITY = context.getResources().getDisplayMetrics().density;
        }
        // Only densities from 1.0 up to below 1.5 get mdpi; 2.625, for instance, gets xhdpi.
        if (SCREEN_DENSITY >= 4.0) {
            gradeTag = "/xxxhdpi/";
        } else if (SCREEN_DENSITY >= 3.0) {
            gradeTag = "/xxhdpi/";
        } else if (SCREEN_DENSITY >= 2.0) {
            gradeTag = "/xhdpi/";
        } else if (SCREEN_DENSITY >= 1.5 || !(SCREEN_DENSITY >= 1.0)) {
            // densities below mdpi also use the hdpi assets
            gradeTag = "/hdpi/";
        } else {
            gradeTag = "/mdpi/";
        }
        String localpath = path.substring(0,path.lastIndexOf('/'))
                + gradeTag
                + path.substring(path.lastIndexOf('/') + 1);
        String uri = releasePath + File.separator + localpath;
        return uri;

    }

    private PendingIntent getPendingSelfIntent(Context context, String link, int id) {
        Intent intent = new Intent(context, MemberMobileActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MemberMobileActivity already in the task, closing
        // activities above it and delivering the intent to onNewIntent instead of stacking a copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("widgetmsg", link);
        // FLAG_UPDATE_CURRENT keeps the PendingIntent for this request code but replaces its
        // widgetmsg extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }
}
