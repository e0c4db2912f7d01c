/*
 * Runnable that fetches the coupling state for one username and password. It POSTs them as a form
 * to the configured coupling URL and parses the JSON reply into the CouplingState. On success it
 * sets active and issues, marks the state fetched and calls onStateFetched. A state that is
 * already fetched is reported without a new request. IO and JSON errors also mark the state
 * fetched and are reported through onStateError.
 */
package de.evmero.epaper.coupling;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class CouplingStateRequest implements Runnable {
	final CouplingState listener;
	final CouplingState state;

    /** Asynchronous request for the coupling status */
	CouplingStateRequest(CouplingState c, CouplingState couplingState) {
		// The first argument is the state that is read and updated; the second is the one handed
		// to onStateFetched.
		this.state = c;
		this.listener = couplingState;
	}

	@Override
	public final void run() {
		try {
			if (!this.state.fetched) {
				StateFetcher stateFetcher = new StateFetcher(this.state.username, this.state.password);
				URL couplingStateServiceURL = new URL(stateFetcher.couplingUrl);
				HttpURLConnection urlConnection = stateFetcher.httpClient.open(couplingStateServiceURL);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlConnection.setRequestProperty("User-Agent", "ePaperApp (0.7.6 / fahrrad)");
				urlConnection.setDoOutput(true);
				// Both values are URL-encoded as UTF-8, so characters such as & or = in
				// credentials cannot break the form body.
				String requestBody = String.format("u=%s&p=%s", URLEncoder.encode(stateFetcher.username, "UTF-8"), URLEncoder.encode(stateFetcher.password, "UTF-8"));
				DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
				wr.writeBytes(requestBody);
				wr.flush();
				wr.close();
				int statusCode = urlConnection.getResponseCode();
				Log.d("StateFetcher", String.format("Send request to %s and got %d", couplingStateServiceURL.toString(), Integer.valueOf(statusCode)));
				// Any status other than 200 becomes an IOException and takes the error path below.
				if (statusCode != 200) {
					throw new IOException("Unexpected response code " + statusCode);
				}
				BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				StringBuffer body = new StringBuffer();
				// Lines are joined without newlines, which JSON does not need outside string
				// values.
				while (true) {
					String line = in.readLine();
					if (line != null) {
						body.append(line);
					} else {
                        // Done with reading the response
						JSONObject responseObject = new JSONObject(body.toString());
						// A missing success key counts as inactive.
						if (responseObject.has("success") && responseObject.getBoolean("success")) {
							this.state.active = true;
						} else {
							this.state.active = false;
						}
						// Issues are filled only for an active state. Otherwise issues keeps its
						// previous value, which is null for a new state.
						if (this.state.active && responseObject.has("all issues")) {
							JSONArray allIssues = responseObject.getJSONArray("all issues");
							this.state.issues = new String[allIssues.length()];
							int i = 0;
							while (i < allIssues.length()) {
								this.state.issues[i] = allIssues.getString(i);
								i++;
							}
						}
						// fetched must be set before the callback, because the callbacks call
						// checkFetched or getIssues, which throw until it is true.
						this.state.fetched = true;
						this.state.callback.onStateFetched(this.listener);
						return;
					}
				}
			}
			this.state.callback.onStateFetched(this.listener);
		} catch (IOException e) {
			Log.e("CouplingState", "Something gone wrong while fetching print abo coupling state", e);
			// fetched is set even on failure, so a later run reports the state without retrying
			// the request.
			this.state.fetched = true;
			this.state.callback.onStateError(new CouplingException("Could not fetch coupling state", e));
		} catch (JSONException e2) {
			Log.e("CouplingState", "Could not parse resulting json", e2);
			this.state.fetched = true;
			this.state.callback.onStateError(new CouplingException("Could not parse json", e2));
		}
	}
}
