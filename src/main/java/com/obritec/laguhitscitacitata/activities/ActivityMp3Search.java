/*
 * Searches the server for the songs that match a query handed over in the starting intent, and
 * lists them. onCreate reads the two-part query, sets it as the title, makes the info text a retry
 * control and calls search(). search() shows the loading layer and sends one request through
 * MusicApi. Its callback then either hides the layer and binds a SongAdapter, or shows the error
 * text. The songs field holds the last parsed list and is shared by the callback and the adapter.
 */
package com.obritec.laguhitscitacitata.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obritec.laguhitscitacitata.R;
import com.obritec.laguhitscitacitata.adapter.SongAdapter;
import com.obritec.laguhitscitacitata.api.MusicApi;
import com.obritec.laguhitscitacitata.model.Track;
import com.obritec.laguhitscitacitata.ui.LoadingView;
import com.obritec.laguhitscitacitata.util.JsonParser;
import com.obritec.laguhitscitacitata.utils.PackageVerifier;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The songs that match the query of extra "key": [0] encoded, [1] plain, as the main list's
 * search dialog sends it.
 */
public class ActivityMp3Search extends AppCompatActivity
{
    ListView listView;

    ArrayList<Track> songs;

    private LoadingView loadingView;

    private String[] query;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_container_main_mp3);
        // The array needs two entries; a missing extra or a shorter array fails here or on the
        // next line.
        query = getIntent().getStringArrayExtra("key");
        setTitle(query[1]);

        // As on the main list, listView is assigned only when isValidPackage() returns true.
        if ((new PackageVerifier(this)).isValidPackage())
            listView = (ListView) findViewById(R.id.list);

        TextView textInfo = (TextView) findViewById(R.id.textInfo);
        // Tapping the info text, which showError fills, sends the same search again.
        textInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                search();
            }
        });
        // Built before the first search() call, which needs it for showLoading.
        loadingView = new LoadingView(this, (RelativeLayout) findViewById(R.id.rel_custom),
                (AVLoadingIndicatorView) findViewById(R.id.loading_bar), textInfo);
        findViewById(R.id.footer).setVisibility(View.GONE);
        findViewById(R.id.mySearch).setVisibility(View.GONE);
        search();
    }

    private void search()
    {
        loadingView.showLoading();
        String serverUrl = getResources().getString(R.string.server_url);
        // A new Retrofit client is built for each search; the address actually requested is the
        // full one built on the next line.
        MusicApi apiService = new Retrofit.Builder().baseUrl(serverUrl).build().create(MusicApi.class);
        // query[0] is already encoded, so it goes into the URL as it is.
        apiService.fetchSearchUrl(serverUrl + "api_search.php?q=" + query[0]).enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try
                {
                    // The constructor stores the server address that parseTracks resolves song
                    // URLs against, so it has to run before parsing.
                    new JsonParser(ActivityMp3Search.this);
                    // A non-success answer has a null body; the exception is caught and songs is
                    // not reassigned. parseTracks itself never returns null.
                    songs = JsonParser.parseTracks(response.body().string());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Reached both when no list was parsed and when the parser read nothing; for
                // example, a body without a songs array parses to an empty list.
                if (songs == null || songs.isEmpty())
                {
                    loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
                    return;
                }
                loadingView.hide();
                // With the list unbound, the songs stay parsed in songs but nothing is shown.
                if (listView != null)
                    listView.setAdapter(new SongAdapter(ActivityMp3Search.this, R.layout.lsv_item_model, songs, null));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                t.printStackTrace();
                // Connection errors, such as no server listening, land here rather than in
                // onResponse.
                loadingView.showError("Failed get Songs..!!\r\nClick for Reload.");
            }
        });
    }
}
