/*
 * Loads an RSS feed from a fixed URL with the rssparser library and hands the result to observers
 * through LiveData. fetchArticles sets callbacks on a new Parser and then starts it. Success posts
 * the received Channel; failure posts an empty Channel and a snackbar message. getArticleListLive
 * creates the Channel LiveData lazily, so it must run before any result is posted.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.prof.rssparser.Channel;
import com.prof.rssparser.OnTaskCompleted;
import com.prof.rssparser.Parser;

import java.util.ArrayList;

public class BlogViewModel extends ViewModel
{
	// fields
	private MutableLiveData<Channel> articleListLive = null;
	private String urlString = "https://www.blog.example/blog-feed.xml";
	private MutableLiveData<String> snackbar = new MutableLiveData<>();

	// methods
	private void setArticles(Channel articleList)
	{
		// postValue can be called from any thread and delivers the value on the main thread.
		articleListLive.postValue(articleList);
	}

	public void fetchArticles()
	{
		Parser feedLoader = new Parser.Builder().build();

		feedLoader.onFinish(new OnTaskCompleted()
		{
			@Override
			public void onError(Exception error)
			{
				setArticles(new Channel(null, null,
													  null, null,
													  null, null,
													  new ArrayList<>(), null));

				error.printStackTrace();
				snackbar.postValue("An error has occurred. Please try again");
			}

			@Override
			public void onTaskCompleted(Channel receivedArticleFeed)
			{
				setArticles(receivedArticleFeed);
			}
		});
		
		feedLoader.execute(urlString);
	}

	public MutableLiveData<Channel> getArticleListLive()
	{
		if (articleListLive == null)
			articleListLive = new MutableLiveData<>();
		
		return articleListLive;
	}

	public LiveData<String> getSnackbar()
	{
		return snackbar;
	}
	
	public void clearSnackbar()
	{
		// setValue must run on the main thread; observers then see null and can treat it as no
		// pending message.
		snackbar.setValue(null);
	}
} // end of BlogViewModel class
