/*
 * Shows a list of songs fetched from a server and cached in the local database, with a reload
 * prompt on failure and a search dialog that opens a separate search screen. On view creation it
 * either requests fresh data or goes straight to the cache. A fresh request stores the body under
 * the "ListMainMp3Fragment" key and then runs LoadSongsTask, which parses that cached text off the
 * main thread and binds it to the list. The database helper, song list and loading view are fields
 * shared by the network callback, the task and the view setup.
 */
package com.obritec.laguhitscitacitata.fragmen;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obritec.laguhitscitacitata.R;
import com.obritec.laguhitscitacitata.activities.ActivityMp3Search;
import com.obritec.laguhitscitacitata.activities.MainActivity;
import com.obritec.laguhitscitacitata.adapter.SongAdapter;
import com.obritec.laguhitscitacitata.api.MusicApi;
import com.obritec.laguhitscitacitata.db.DatabaseHelper;
import com.obritec.laguhitscitacitata.model.Track;
import com.obritec.laguhitscitacitata.prefs.SettingsPrefs;
import com.obritec.laguhitscitacitata.utils.PackageVerifier;
import com.obritec.laguhitscitacitata.ui.LoadingView;
import com.obritec.laguhitscitacitata.util.Encryptor;
import com.obritec.laguhitscitacitata.util.JsonParser;
import com.obritec.laguhitscitacitata.util.QueryEncoder;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ListMainMp3Fragment extends Fragment {


    /**
     * Stored in onAttach, before onCreateView runs, so the view setup and the later network and
     * task code can use it as a context.
     */
    private FragmentActivity activity;

    ListView listView;

    /**
     * Created lazily by whichever of loadSongs, the response callback or the task first needs it;
     * each use wraps its read or write in an open/close pair.
     */
    private DatabaseHelper database;



    /**
     * Written by LoadSongsTask on its background thread and read in onPostExecute on the main
     * thread; it stays null when the cache holds no entry.
     */
    ArrayList<Track> songs;

    RelativeLayout footerLayout;

    /**
     * Built in onCreateView, so loadSongs and the task must not run before the view has been
     * created.
     */
    private LoadingView loadingView;

    public ListMainMp3Fragment() {
    }


    /**
     * Reads the category id from the settings JSON stored in the database, then posts it to the
     * server along with an encrypted form of the package name; a successful body is cached and
     * then displayed through LoadSongsTask.
     */
    private void loadSongs() {
        loadingView.showLoading();
        String packageName = activity.getPackageName();
        String catExt    = null;
        Encryptor encryptor = new Encryptor();
        // If encryption throws, the stack trace is printed and cat_ext is sent as null.
        try {
            catExt = Encryptor.encode(encryptor.encrypt(packageName));
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(database == null) {
            database = new DatabaseHelper(activity);
        }
        database.open();
        String settingsJSON = database.getData("DataBaseSettingApp");
        database.close();

        new JsonParser(activity);
        String catID = JsonParser.parseCategoryId(settingsJSON);

        // With no category id no request is made, so the loading state shown above stays on
        // screen.
        if(catID != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("cat_id", catID);
            params.put("cat_ext", catExt);
            // The base URL comes from the server_url string resource, and a new Retrofit instance
            // is built on every call.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(activity.getResources().getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            MusicApi apiService = retrofit.create(MusicApi.class);
            Call<ResponseBody> call = apiService.fetchApiData(params);

            // On Android, Retrofit delivers these callbacks on the main thread, so the loading
            // view can be updated here directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    loadingView.hide();
                    try {
                        String jsonOutput = response.body().string();
                        if (database == null) {
                            database = new DatabaseHelper(activity);
                        }
                        database.open();
                        // Short bodies are not stored: a 10-character reply fails the length > 25
                        // test, which leaves the older cached list, if any, for the task below to
                        // show.
                        if (jsonOutput != null && jsonOutput.length() > 25) {
                            SettingsPrefs.setSaveLoadingMp3(getActivity(), false);
                            database.putData("ListMainMp3Fragment", jsonOutput);
                        }
                        database.close();
                        // Runs even when nothing new was stored, so the previous cache is shown,
                        // or the error text if the cache is empty.
                        new LoadSongsTask().execute(new String[]{""});
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A refusing server sends no body: the error text offers the reload.
                        loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
                }
            });
        }
    }



    /**
     * Wires the floating search button to a text-input dialog whose entered text opens
     * ActivityMp3Search.
     */
    private void setupSearchButton(View rootView) {
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.mySearch);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(getActivity())
                        .title("Search Song")
                        .iconRes(R.drawable.ic_search)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .titleColorRes(R.color.white)
                        .contentColorRes(R.color.white)
                        .dividerColorRes(R.color.orange)
                        .widgetColorRes(R.color.orange)
                        .backgroundColorRes(R.color.blue)
                        .input("Name Song", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog materialDialog, CharSequence pattern) {
                                // Lowercased, so "ABC" and "abc" search the same.
                                String searchQuery = pattern.toString().toLowerCase();

                                // The search screen receives a two-element array under "key": the
                                // encoded query first and the lowercased text second.
                                String[] param = {QueryEncoder.encode(searchQuery), searchQuery};
                                Intent in = new Intent(getActivity(), ActivityMp3Search.class);
                                in.putExtra("key", param);
                                // The intent is started through MainActivity's static instance
                                // rather than through this fragment's own startActivity.
                                MainActivity.instance.startIntent(in);
                            }
                        }).show();
            }
        });
    }

    /**
     * Raw AsyncTask that loads the cached JSON and parses it in the background, then binds the
     * songs or shows the error text on the main thread.
     */
    private class LoadSongsTask extends AsyncTask {

        protected String loadFromDatabase(String... none) {

            if(database == null) {
                database = new DatabaseHelper(activity);
            }

            database.open();
            String cachedJSON = database.getData("ListMainMp3Fragment");
            database.close();
            if(cachedJSON != null) {
                new JsonParser(activity);
                songs = JsonParser.parseTracks(cachedJSON);
            }

            return "Executed";
        }

        protected void showSongs(String result) {
            loadingView.hide();

            // An empty parsed list is treated like a missing one and shows the reload text.
            if (songs != null && songs.size() > 0) {

                SongAdapter adapter = new SongAdapter(activity, R.layout.lsv_item_model, songs, null);
                listView.setAdapter(adapter);

            } else {

                loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute receives a String[] as its varargs array; passing
            // separate arguments would create an Object[] and throw ClassCastException here.
            return loadFromDatabase((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSongs((String)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView.showLoading();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity, otherwise this cast throws.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Keeps the soft keyboard hidden when this window gains focus.
        if(this.activity != null)
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View rootView = inflater.inflate(
                R.layout.listview_container_main_mp3, container, false);

        // listView is assigned only when PackageVerifier accepts the package.
        if((new PackageVerifier(activity)).isValidPackage())
            listView = (ListView) rootView.findViewById(R.id.list);

        RelativeLayout loading = (RelativeLayout) rootView.findViewById(R.id.rel_custom);
        AVLoadingIndicatorView loadingBar = (AVLoadingIndicatorView) rootView.findViewById(R.id.loading_bar);
        TextView textInfo = (TextView) rootView.findViewById(R.id.textInfo);
        // Tapping the info text, which is where the error message appears, restarts the server
        // request.
        textInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSongs();
            }
        });
        loadingView = new LoadingView(getActivity(), loading, loadingBar, textInfo);

        footerLayout = (RelativeLayout)rootView.findViewById(R.id.footer);
        // The footer starts hidden, and nothing in this class shows it again.
        footerLayout.setVisibility(View.GONE);

        setupSearchButton(rootView);

        // A separate local helper checks whether the "ListMainMp3Fragment" entry needs refreshing;
        // the response callback writes under that same key.
        DatabaseHelper dtb = new DatabaseHelper(getActivity());
        dtb.open();
        boolean needsUpdate = dtb.needsUpdate("ListMainMp3Fragment");
        dtb.close();

        // Fetch from the server when the stored list needs refreshing, otherwise show the cached list
        if (needsUpdate)
            loadSongs();
        else
            new LoadSongsTask().execute(new String[]{""});

        return rootView;
    }

}
