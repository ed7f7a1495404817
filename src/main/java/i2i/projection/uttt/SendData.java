/*
 * Turns each game action into an HTTP POST of a URL-encoded form to the server address plus an
 * action name. Most actions go through send, which runs post on a new thread and drops the answer,
 * so callers never block and learn of a failure only through a log line; invite calls post
 * directly and hands back its trimmed answer. The static server address is read at each call, so
 * tests can point it at a local server before acting.
 */
package i2i.projection.uttt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.util.Log;

/**
 * The game server's client. Each call posts a form to the server off the UI thread.
 */
public class SendData {
	/** The game server's base address; the system property uttt.server points it elsewhere. */
	static String server = System.getProperty("uttt.server", "http://localhost:8080/");

	public void register(String username, String gcmId){
		send("register", "username", username, "gcm_id", gcmId);
	}

	public void connectrequest(String username){
		send("connectrequest", "username", username);
	}

	public void bye(String username){
		send("bye", "username", username);
	}

	public void acceptRequest(String opponent){
		send("acceptrequest", "opponent", opponent);
	}

	public void cancelConnection(String opponent){
		send("cancelconnection", "opponent", opponent);
	}

	public void sendmove(int a, int b, int c, int d, String opponent){
		// The leading empty string makes the digits concatenate: a=0, b=2, c=1, d=1 gives "0211",
		// whereas a + b + c + d alone would add them to 4.
		send("sendmove", "message", "" + a + b + c + d, "opponent", opponent);
	}

	/**
	 * Waits for the answer, so it is called off the UI thread. Returns the friend's registration
	 * id, empty when there is no such user, or null when the server can't be reached.
	 */
	public String invite(String username, String friend){
		return post("invite", "username", username, "friend", friend);
	}

	/**
	 * Each call gets its own thread, so two quick calls are not ordered and the server may receive
	 * them in either order.
	 */
	private void send(final String path, final String... form){
		new Thread(new Runnable() {
			public void run() {
				post(path, form);
			}
		}).start();
	}

	/** Posts name, value pairs as a form and returns the answer's body. */
	private String post(String path, String... form){
		try{
			StringBuilder body = new StringBuilder();
			// form holds name, value pairs, so its length must be even; names go in as given, only
			// values are encoded, and a null value is sent as empty.
			for(int i = 0; i < form.length; i += 2){
				if(i > 0)
					body.append('&');
				body.append(form[i]).append('=').append(URLEncoder.encode(form[i+1] == null ? "" : form[i+1], "UTF-8"));
			}
			// The path is appended to server, so server needs its trailing slash; setDoOutput
			// makes the connection send a body, which turns it into a POST.
			HttpURLConnection con = (HttpURLConnection) new URL(server + path).openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws IOException for an HTTP error status, so such answers also end
			// in the catch and give null.
			InputStream in = con.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for(int n; (n = in.read(buf)) > 0; )
				answer.write(buf, 0, n);
			in.close();
			// trim drops surrounding whitespace such as a trailing newline, so an empty answer
			// stays empty and an id compares exactly.
			return answer.toString("UTF-8").trim();
		}catch(IOException e){
			Log.e("SendData", path + ": " + e);
			return null;
		}
	}
}
