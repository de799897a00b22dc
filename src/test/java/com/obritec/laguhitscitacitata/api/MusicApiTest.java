/*
 * Checks each MusicApi method against a local mock server: the path and query it sends, and
 * whether it adds a Referer header.
 */
package com.obritec.laguhitscitacitata.api;

import static org.junit.Assert.assertEquals;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class MusicApiTest
{
    @Test
    public void eachCallSendsItsPathQueryAndRefererRule() throws Exception
    {
        MockWebServer server = new MockWebServer();
        // One blank 200 answer per call; execute() is synchronous, so requests arrive in the order
        // sent and takeRequest reads them back in that order.
        for (int x = 0; x < 5; x++)
            server.enqueue(new MockResponse());
        server.start();
        MusicApi api = new Retrofit.Builder().baseUrl(server.url("/")).build().create(MusicApi.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("cat_id", "7");

        api.fetchApiData(params).execute();
        api.searchApi(params).execute();
        api.fetchTracks(params).execute();
        api.fetchFromUrl(server.url("/any.php?a=b").toString()).execute();
        api.fetchSearchUrl(server.url("/find.php?q=x+y").toString()).execute();

        String referer = "com.obritec.laguhitscitacitata";
        // Map-based calls put the map into the query, and the two URL calls use the given address
        // as it is. getHeader gives null where no Referer was sent, as for fetchTracks and for
        // fetchSearchUrl, the call the search screen uses.
        String[][] expected = {{"/api.php?cat_id=7", referer}, {"/api_search.php?cat_id=7", referer},
                {"/tracks?cat_id=7", null}, {"/any.php?a=b", referer}, {"/find.php?q=x+y", null}};
        for (String[] call : expected)
        {
            RecordedRequest request = server.takeRequest();
            assertEquals(call[0], request.getPath());
            assertEquals(call[1], request.getHeader("Referer"));
        }
        server.shutdown();
    }
}
