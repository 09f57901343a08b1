/*
 * Renders an HTML string into a TextView and supplies images for http sources from a local file
 * cache, downloading any missing image in the background. Each image file is named by the decimal
 * hashCode of its URL inside IcApi.getImagePath(), so the getter and the downloader look at the
 * same file. When a download finishes, the stored HTML is rendered again, which calls the getter
 * once more and now finds the cached file.
 */
package com.prilato.xiangxue.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AddImageToTextView {	
	private TextView textView;
	private NetworkImageGetter mImageGetter;
	private String picName="networkPic.jpg";
	/**
	 * Kept so that a finished download can render the same markup again; each call to
	 * showImageInTextView replaces it.
	 */
	private String html="";
	public AddImageToTextView(TextView tv){
		this.textView=tv;
		
	}
	public void showImageInTextView(String str){
		
		mImageGetter = new NetworkImageGetter();
		html=str;
		textView.setText(Html.fromHtml(html, mImageGetter, null));
	}
	private final class NetworkImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			LogUtils.e("print", "source="+source);
			Drawable drawable = null;
			// Same naming rule as loadNetPic; a negative hash gives a name such as "-42".
			int urlHash = source.hashCode();
			String pictureName="" + urlHash;			
			File img = new File(IcApi.getImagePath(), pictureName);
			// Sources that do not start with "http" return null, so Html shows its placeholder for
			// them.
			if (source.startsWith("http")) {
				if (img.exists()) {
					String name=img.getAbsolutePath();
					drawable = Drawable.createFromPath(name);//通过路径创建
					// createFromPath yields null when the file cannot be decoded; that null is
					// returned and no new download starts, because the file already exists.
					if(drawable!=null){
						// Html draws an image only inside its bounds; this uses the image's own
						// pixel size.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
					}
					
				} else {
					// The getter returns null for now; the image appears only after onPostExecute
					// renders the HTML again.
					AsyncLoadNetworkPic loadNetPic = new AsyncLoadNetworkPic();
					loadNetPic.execute(source);
				}
			}
			return drawable;
		}
	}
	private final class AsyncLoadNetworkPic extends
			AsyncTask<String, Integer, Void> {
		/**
		 * Set only after the whole body has been copied; it gates both the second render and the
		 * removal of a partly written file.
		 */
		private boolean loaded = false;

		@Override
		protected Void doInBackground(String... path) {
			loadNetPic(path);
			return null;
		}		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LogUtils.e("print", "onPostExecute...");
			if (loaded) {
				textView.setText(Html.fromHtml(html, mImageGetter, null));
			}
		}

		private void loadNetPic(String... path) {

			InputStream in = null;
			FileOutputStream out = null;
			HttpURLConnection conn = null;
			File img = null;
			try {
				String urlStr = path[0];
				int urlHash = urlStr.hashCode();
				String filePath = "" + urlHash;				
				img = new File(IcApi.getImagePath(), filePath);
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				// Any status other than 200 returns before the file is opened, leaving loaded
				// false.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					LogUtils.e("print", "connUrl.getResponseCode()="+conn.getResponseCode());	
					return;
				}
				in = conn.getInputStream();
				out = new FileOutputStream(img);
				int len = 0;
				byte[] buffer = new byte[1024];
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				loaded = true;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Runs after out.close so that a partly written file is removed and a later
				// getDrawable call does not treat it as cached.
				if (!loaded && out != null && img != null) {
					img.delete();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

		}
	}

}
