/*
 * Wraps a form-encoded HTTP POST backend: a session token is fetched with getToken, and every
 * other request sends it as the "token" field. The constructors and the playlist and user methods
 * run their requests in AsyncTask background threads and update dialogs, the favorites list or the
 * active user in onPostExecute. getToken and refresh both copy the response's "data" object into
 * the fields and also write "bt_list" to the activity preferences under "bt_names". loadPlaylist,
 * savePlaylist and userLogged fetch a token with the fixed credentials "test"/"test" when none is
 * held, so they can be called before any login.
 */
package com.valrivio.admin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.valrivio.database.SongDataSource;
import com.valrivio.facebook.UsersManager;
import com.valrivio.karaoke.Dialogs;
import com.valrivio.karaoke.MainActivity;
import com.valrivio.karaoke.R;
import com.mobeta.android.dslv.DragSortListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Admin {
    /**
     * Holds the "data" object from the last successful get_token or get_bar response; logo, zip
     * and names are copied from its "logo", "link_refer" and "bt_list" keys.
     */
    JSONObject barData;
    /**
     * Stays null until a response yields "token", and is reset to null at the start of each
     * getToken call, so isLogged reflects only the most recent attempt.
     */
    String barToken;
    String logo;
    String zip;
    String names;

    /**
     * Fetches a token in the background with the fixed credentials, with no dialog and no check of
     * the result; callers that use the token right away may still see null.
     */
    public Admin() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

              getToken("test", "test");

                return null;
            }
        }.execute();

    }

    /**
     * Logs in with the given credentials while a loading dialog is shown, and decides success from
     * the token alone once the request finishes.
     */
    public Admin(final String login, final String password) {

        Dialogs.showLoadingDialog();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

               getToken(login, password);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Dialogs.dismissLoadingDialog();

                // Runs on the UI thread after doInBackground, so the settings view is clicked and
                // preferences are written only after getToken has returned.
                if (isLogged())
                {
                    MainActivity.getInstance().onClick(MainActivity.getInstance().findViewById(R.id.settings));

                    SharedPreferences settings = MainActivity.getInstance().getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();

                    editor.putString("login", login);
                    // Stores the SHA1.getHash value rather than the plain password; getToken
                    // hashes its own input before sending, so this value is the same one sent as
                    // "password".
                    editor.putString("pass", SHA1.getHash(password));

                    editor.apply();
                }
                else
                {
                    Dialogs.showLoginFailedDialog();
                }

            }
        }.execute();
    }

    /**
     * Can be true even when getToken returned false: if "token" was read but a later "data" key
     * was missing, the exception comes after barToken is set.
     */
    public boolean isLogged() { return (barToken != null); }

    // The backend's address is a setting, read at each request.
    private static String api() { return System.getProperty("backend.url", "http://backend.example/mobi/api/"); }

    /**
     * Concatenates lines without separators, so "a\nb" becomes "ab"; this works for JSON bodies,
     * but line breaks are lost. On IOException the text read so far is returned, which makes the
     * JSON parse in the caller fail.
     */
    private StringBuffer inputStreamToString(InputStream is) {
        String line = "";
        StringBuffer total = new StringBuffer();

        // Wrap a BufferedReader around the InputStream and read the response until the end;
        // closing the reader closes the stream too
        try (BufferedReader rd = new BufferedReader(new InputStreamReader(is))) {
            while ((line = rd.readLine()) != null) {
                total.append(line);
            }
        }
        catch (IOException e) {

            e.printStackTrace();
        }

        // Return full string
        return total;
    }

    /**
     * Runs on the calling thread, so on Android it must be called from a background thread. It
     * returns true only when the token, the data object and all three data keys were parsed; any
     * network, JSON or missing-key exception yields false.
     */
    public boolean getToken(String login, String senha) {
        barToken = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(api() + "get_token");
        boolean retorno;
        try
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("login", login));
            // The password is hashed before it is sent. The form field name stays "password" even
            // though the parameter is called senha.
            nameValuePairs.add(new BasicNameValuePair("password", SHA1.getHash(senha)));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);

            InputStream is = response.getEntity().getContent();
            String res = inputStreamToString(is).toString();

            JSONObject js = new JSONObject(res);

            barToken = js.getString("token");

            barData = js.getJSONObject("data");
            logo = barData.getString("logo");
            zip = barData.getString("link_refer");
            names = barData.getString("bt_list");

            SharedPreferences settings = MainActivity.getInstance().getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // Keeps the player list in preferences so it can still be read without a new request;
            // refresh writes the same key.
            editor.putString("bt_names", names);

            editor.apply();

            retorno = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            retorno = false;
        }

        return retorno;
    }

    /**
     * Re-reads the bar data with the current token without touching barToken, and works on the
     * calling thread just as getToken does. If barToken is null, a null token value is posted.
     */
    public boolean refresh() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(api() + "get_bar");
        boolean retorno;

        try
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("token", barToken));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);

            InputStream is = response.getEntity().getContent();
            String res = inputStreamToString(is).toString();

            JSONObject js = new JSONObject(res);

            barData = js.getJSONObject("data");
            logo = barData.getString("logo");
            zip = barData.getString("link_refer");
            names = barData.getString("bt_list");

            SharedPreferences settings = MainActivity.getInstance().getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("bt_names", names);

            editor.apply();
            retorno = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            retorno = false;
        }

        return retorno;
    }

    /**
     * Updates names at once, before the server replies, so getPlayerNames reflects the new list
     * even if the upload fails. Unlike getToken and refresh, it does not write "bt_names" to
     * preferences.
     */
    public void setPlayersList(String list) {
        this.names = list;

        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... args) {

                HttpPost httppost = new HttpPost(api() + "set_players_list");
                HttpClient httpclient = new DefaultHttpClient();

                Log.i("Admin", "saving player list: " + args[0]);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("token", barToken));
                nameValuePairs.add(new BasicNameValuePair("bt_list", args[0]));

                try {

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    InputStream is = response.getEntity().getContent();
                    String res = inputStreamToString(is).toString();

                    // The response is only logged; a failure reported by the server is not
                    // detected or surfaced.
                    Log.i("Admin", "save PL response: " + res);
                }
                catch (Exception e) {
                    Log.e("Admin", "Error on saving playlist: " + e.getClass());
                    e.printStackTrace();
                }

                return null;
            }
        }.execute(list);
    }

    public String getPlayerNames() { return names; }

    public String getLogoUrl() throws MalformedURLException { return logo; }
    public String getZipUrl() { return zip; }

    /**
     * Replaces the favorites list with the playlist the server stores for the given id, showing a
     * loading dialog until the list is rebuilt.
     */
    public void loadPlaylist(String id) {

        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                Dialogs.showLoadingDialog();
            }

            @Override
            protected String doInBackground(String... args) {

                if (barToken == null) {
                    // A failed token fetch still leaves barToken null, and the request below is
                    // then sent with a null token.
                    getToken("test", "test");
                }

                HttpPost httppost = new HttpPost(api() + "get_user");
                HttpClient httpclient = new DefaultHttpClient();

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("token", barToken));
                nameValuePairs.add(new BasicNameValuePair("id", args[0]));

                try {

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);

                    InputStream is = response.getEntity().getContent();
                    String res = inputStreamToString(is).toString();

                    JSONObject js = new JSONObject(res);

                    Log.i("Admin", "load response: " + res);

                    if (js.getString("status").equals("true")) {
                        // "data" arrives as a string holding JSON, so it is parsed a second time
                        // before "playlist" is read.
                        JSONObject js1 = new JSONObject(js.getString("data"));
                        Log.i("Admin", "playlist: " + js1.get("playlist"));
                        return js1.get("playlist").toString();
                    }
                    else {

                        if (js.getString("error").equals("invalid_user")) {
                            // An unknown id triggers an upload of an empty playlist for that id,
                            // so later loads for it find an entry.
                            savePlaylist(args[0], "");
                        }
                    }
                }
                catch (Exception e) {
                    Log.e("Admin", "Error on loading playlist: " + e.getClass());
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                // The favorites are cleared even when result is null, so a failed load leaves the
                // list empty rather than unchanged.
                DragSortListView.clearSongs(MainActivity.FAVORITE_LIST);

                if (result != null) {
                    // The playlist is a ";"-separated list of song ids; "12;40;7" adds three songs
                    // in that order. StringTokenizer skips empty tokens, so "12;;7" adds only two.
                    StringTokenizer stk = new StringTokenizer(result, ";");

                    while (stk.hasMoreTokens()) {
                        DragSortListView.addSong(SongDataSource.getInstance().getSong(stk.nextToken()), MainActivity.FAVORITE_LIST, false);
                    }
                }

                Dialogs.dismissLoadingDialog();
            }
        }.execute(id);
    }

    /**
     * Uploads the playlist string for an id; args[0] is the id and args[1] the playlist, matching
     * the order of the execute call.
     */
    public void savePlaylist(String id, String playlist) {

        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... args) {

                if (barToken == null) {
                    getToken("test", "test");
                }

                HttpPost httppost = new HttpPost(api() + "set_user");
                HttpClient httpclient = new DefaultHttpClient();

                Log.i("Admin", "saving id: " + args[0] + " playlist: " + args[1]);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("token", barToken));
                nameValuePairs.add(new BasicNameValuePair("id", args[0]));
                nameValuePairs.add(new BasicNameValuePair("playlist", args[1]));

                try {

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    InputStream is = response.getEntity().getContent();
                    String res = inputStreamToString(is).toString();

                    Log.i("Admin", "save response: " + res);
                }
                catch (Exception e) {
                    Log.e("Admin", "Error on saving playlist: " + e.getClass());
                    e.printStackTrace();
                }

                return null;
            }
        }.execute(id, playlist);
    }

    /**
     * Asks the server for the id's last-access text and, when the reply has status "true", passes
     * it to the active user.
     */
    public void userLogged(String id) {

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... args) {

                if (barToken == null) {
                    getToken("test", "test");
                }

                HttpPost httppost = new HttpPost(api() + "user_logged");
                HttpClient httpclient = new DefaultHttpClient();

                Log.i("Admin", "quering last access for id: " + args[0]);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("token", barToken));
                nameValuePairs.add(new BasicNameValuePair("id", args[0]));

                try {

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpclient.execute(httppost);

                    InputStream is = response.getEntity().getContent();
                    String res = inputStreamToString(is).toString();

                    JSONObject js = new JSONObject(res);

                    Log.i("Admin", "last access response: " + res);

                    if (js.getString("status").equals("true")) {
                        return js.get("last_access_text").toString();
                    }
                }
                catch (Exception e) {
                    Log.e("Admin", "Error on quering last access: " + e.getClass());
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {

                // Only a result exactly 8 characters long is accepted; any other length, as well
                // as null, leaves the active user unchanged. The active user is read here, when
                // the reply arrives, not when the request was started.
                if (result != null && result.length() == 8) {
                    UsersManager.getActiveUser().setLastAccess(result);
                }
            }
        }.execute(id);
    }

}
