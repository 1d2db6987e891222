/*
 * Holds the app's consumer key pair and the user's access token, and applies them to a twitter4j
 * Twitter instance. The constructor reads the consumer keys and any saved token, so the held token
 * reflects AppData at construction. storeAccessToken writes the token, its secret and the screen
 * name back to AppData under "MD5", "EAS128" and "twitterUser", and replaces the held token.
 * configureOAuth has to run on a client before it requests tokens.
 */
package com.melrorix.daringraccoon.twitter;

import android.content.Context;

import com.melrorix.daringraccoon.AppData;
import com.melrorix.daringraccoon.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

public class OAuthHelper 
{
    private String consumerKey;
    private String consumerSecretKey;
    private AccessToken accessToken;
    
    public OAuthHelper(Context context)
    {
        loadConsumerKeys();
        accessToken = loadAccessToken();
    }

    public void configureOAuth(final Twitter twitter) 
    {
        twitter.setOAuthConsumer(consumerKey, consumerSecretKey);
    }
    
    /**
     * Installs a token built from the constant strings below rather than the one loaded from
     * AppData.
     */
    public void setAccessToken_DR(final Twitter twitter)
    {
        final String acesToken = "1-YOUR_ACCESS_TOKEN";
        final String accessTknSec = "YOUR_ACCESS_TOKEN_SECRET";
        final AccessToken aToken = new AccessToken(acesToken, accessTknSec);
        twitter.setOAuthAccessToken(aToken);
    }
    
    public void setAccessToken(final Twitter twitter)
    {
        // Passes null when hasAccessToken is false.
        twitter.setOAuthAccessToken(accessToken);
    }
    
    public boolean hasAccessToken()
    {
        return (null != accessToken);
    }
    
    public void storeAccessToken(final AccessToken pAccessToken)
    {
    	AppData shdData = AppData.sharedData();
        shdData.setString("MD5", pAccessToken.getToken());
        shdData.setString("EAS128", pAccessToken.getTokenSecret());
        shdData.setString("twitterUser", pAccessToken.getScreenName());
        
        accessToken = pAccessToken;
    }
    
    /**
     * Reads AppData each time, so it sees tokens stored by other instances. hasAccessToken only
     * checks the token held since construction or the last store.
     */
    public boolean userLoggedIn()
    {
    	AppData shdData = AppData.sharedData();
    	String token = shdData.getString("MD5");
    	String secret = shdData.getString("EAS128");
    	return ( token != null && secret != null );
    }
    
    private AccessToken loadAccessToken()
    {
        AccessToken tt = null;
        AppData shdData = AppData.sharedData();
    	String token = shdData.getString("MD5");
    	String secret = shdData.getString("EAS128");
    	
    	// Both halves are required; a half-stored pair gives null.
    	if ( token != null && secret != null )
    	{
    		tt = new AccessToken(token, secret);
    	}
    	
        return tt;
    }

    private void loadConsumerKeys()
    {
    	consumerKey = new String("YOUR_CONSUMER_KEY");
    	consumerSecretKey = new String("YOUR_CONSUMER_SECRET");
    }
    
    // Keeps only the statuses whose text decodes as a stage
    public static ArrayList<Status> filterStages( final List<Status> statii )
    {
        // A null from deCompressTweet drops the status. Kept statuses stay in input order, and an
        // empty list gives an empty result.
        ArrayList<Status> filtered = new ArrayList<Status>();
        for ( Status ts : statii )
        {
            if (Utils.deCompressTweet(ts.getText()) != null)
            {
            	filtered.add(ts);
            }
        }
        
        return filtered;
    }

}
