/*
 * Runs the PIN-based OAuth sign-in inside a WebView. onCreate builds a twitter4j client with the
 * consumer keys from OAuthHelper, and onResume gets a request token and loads its authorization
 * page. When the authorize page finishes loading, injected JavaScript reads the PIN and passes it
 * to the AuthHandler bridge registered as "dr". checkPin then trades the PIN for an access token,
 * OAuthHelper persists it, and finishThis closes the screen. Both finishThis and the back button
 * switch the scene manager to "ATO_CONFIG", and any navigation outside the oauth path also ends
 * the activity.
 */
package com.melrorix.daringraccoon.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrorix.daringraccoon.R;
import com.melrorix.daringraccoon.SceneManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class AuthorizationActivity extends Activity
{
    private WebView webView;
    private AuthHandler authHandler;
    /**
     * Watches page loads: it reads the PIN once the authorize page is done, and treats leaving the
     * OAuth pages as the end of the flow.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Pull the PIN out of the authorize page and hand it to the JS bridge
            if (url.endsWith("twitter.com/oauth/authorize"))
            {
                // The text of the first code element under the element with id oauth_pin goes to
                // putPin2, which keeps it only if no PIN is recorded yet.
                webView.loadUrl( "javascript:window.dr.putPin2(document.getElementById('oauth_pin').getElementsByTagName('code')[0].innerHTML)" );
            }
            
            // Runs for every finished page, not only the authorize page, so the dialog never
            // outlives the first load.
            hideProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) 
        {
            if ( !url.contains("twitter.com/oauth/") )
            {
                // The view is hidden before finishing so the page outside the OAuth path is never
                // shown.
                view.setVisibility(View.INVISIBLE);
                finishThis();
            }
        }
    };
    
    private RequestToken currentRequestToken;
    private Twitter twitter;
    private OAuthHelper oAuthHelper;
    /**
     * Created on first use by showProgressDialog and set back to null when dismissed, so a later
     * show builds a new one.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The entry transition is set before super.onCreate, using the animations held by the
        // shared scene manager.
        overridePendingTransition(SceneManager.sharedManager().animIn, SceneManager.sharedManager().animOut);
        super.onCreate(savedInstanceState);
        // The OAuthHelper constructor reads the consumer keys, so configureOAuth below can apply
        // them to the fresh client.
        oAuthHelper = new OAuthHelper(this);
        twitter = new TwitterFactory().getInstance();
        oAuthHelper.configureOAuth(twitter);
        setContentView(R.layout.authorization_view);

        // Must follow setContentView, because findViewById needs the inflated layout.
        setUpViews();
    }
    
    public void finishThis()
    {
    	SceneManager.sharedManager().changeScene("ATO_CONFIG", null);
    	hideProgressDialog();
    	finish();
    	// Called after finish() so the hold/up_move_out animation applies to this activity's
    	// closing.
    	overridePendingTransition(R.anim.hold, R.anim.up_move_out);
    }
    
    @Override
    public void onBackPressed()
    {
    	SceneManager.sharedManager().changeScene("ATO_CONFIG", null);
    	super.onBackPressed();
    	hideProgressDialog();
    	overridePendingTransition(R.anim.hold, R.anim.up_move_out);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
		// Shown before the token request and hidden by onPageFinished or finishThis.
		showProgressDialog();
        // The request token is fetched only once, so resuming again reloads the same authorization
        // page.
        final String authURL = beginAuthorization();
        // No request token (no connection): no page to show, so back to the settings.
        if (authURL == null) {
        	finishThis();
        	return;
        }
        webView.loadUrl(authURL);
    }
    
	@Override
	protected void onDestroy() 
	{
		// JavaScript is turned off before the WebView is destroyed and the references are cleared.
		webView.getSettings().setJavaScriptEnabled(false);
		webView.addJavascriptInterface(null, "dr");
		webView.destroy();
		webView = null;
		twitter = null;
		currentRequestToken = null;
		oAuthHelper = null;
		hideProgressDialog();
		dialog = null;
		super.onDestroy();
	}

    private void setUpViews()
    {
        webView = (WebView)findViewById(R.id.web_view);
        webView.setWebViewClient(webViewClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        authHandler = new AuthHandler();
        // Starts empty, not null, because checkPin and putPin2 to putPin4 call length() on it;
        // empty means no PIN yet.
        authHandler.authPin = "";
        
        // The name must match window.dr in the script injected by onPageFinished.
        webView.addJavascriptInterface(authHandler, "dr");
    }

    /**
     * Returns the authorization URL for the current request token. On a TwitterException the token
     * stays null and null is returned, which onResume treats as a failed connection.
     */
    public String beginAuthorization()
    {
        String authorizationURL = null;
        
        try 
        {
            if (currentRequestToken == null)
                currentRequestToken = twitter.getOAuthRequestToken();
            
            authorizationURL = currentRequestToken.getAuthorizationURL();
        }
        catch (TwitterException e)
        {
            e.printStackTrace();
        }
        
        return authorizationURL;
    }

	public boolean authorize( String pin )
    {
        try
        {
            // Uses the request token from beginAuthorization, so this must run after it.
            AccessToken accessToken = twitter.getOAuthAccessToken(currentRequestToken, pin);
            oAuthHelper.storeAccessToken(accessToken);
            return true;
        }
        catch (TwitterException ex) 
        {
            // Unable to authorize user (a wrong PIN or no connection): no account is stored.
            ex.printStackTrace();
            return false;
        }
    }

    public void checkPin()
    {
        // A non-empty PIN starts the exchange and then finishThis runs whatever authorize
        // returned. An empty PIN leaves the page open.
        if ( authHandler.authPin.length() > 0 )
        {
	       	authorize(authHandler.authPin);
	       	finishThis();
        }
    }
    
    // Bridge exposed to the web page as "dr"
    final class AuthHandler
    {
        public String authPin;
        
        /**
         * Overwrites any earlier PIN, unlike putPin2 to putPin4.
         */
        public void putPin(String pin)
        {
            authPin = pin;
            checkPin();
        }
        
        public void putPin2(String pin)
        {
            // The PIN is set only while none is recorded; later calls just run checkPin again.
            if ( authPin.length() == 0 )
                authPin = pin;
            
            checkPin();
        }
        
        public void putPin3(String pin)
        {
            // Same rule as putPin2.
            if ( authPin.length() == 0 )
                authPin = pin;
            
            checkPin();
        }
        
        public void putPin4(String pin)
        {
            if ( authPin.length() == 0 )
                authPin = pin;
            
            checkPin();
        }
        
        public void EndApp()
        {
            // Lets the page end the flow through the same exit as navigating away.
            finishThis();
        }
    }
    
    private void showProgressDialog()
    {
        if ( dialog == null )
        {
            // Built on first use with an empty title, the connectingtwitter text and an
            // indeterminate spinner.
            dialog = ProgressDialog.show(AuthorizationActivity.this,"", getString(R.string.connectingtwitter ), true);
        }
        else
            dialog.show();
    }
    
    private void hideProgressDialog()
    {
        // Only a showing dialog is dismissed and dropped; a hidden one keeps its reference and is
        // reused by showProgressDialog.
        if ( dialog != null && dialog.isShowing() )
        {
            dialog.dismiss();
            dialog = null;
        }
    }
    
}
