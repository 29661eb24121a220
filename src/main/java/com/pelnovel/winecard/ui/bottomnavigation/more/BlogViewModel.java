package com.pelnovel.winecard.ui.bottomnavigation.more;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import bb.b_2;
import bb.g_2;
import bb.i_2;

import java.util.ArrayList;

/**
 * Holds the blog feed and a one-shot error message so they survive configuration changes.
 */
public class BlogViewModel extends ViewModel
{
	// fields
	private MutableLiveData<b_2> articleListLive = null;
	private String urlString = "https://www.blog.example/blog-feed.xml";
	private MutableLiveData<String> snackbar = new MutableLiveData<>();

	// methods
	private void setArticles(b_2 articleList)
	{
		// postValue is used because the loader callbacks may arrive off the main thread.
		// articleListLive must already exist via getArticleListLive() or this throws.
		articleListLive.postValue(articleList);
	}

	public void fetchArticles()
	{
		i_2 feedLoader = new i_2.a_2().a();

		feedLoader.d(new g_2()
		{
			@Override
			public void a(Exception error)
			{
				// On failure an empty article list is still published so observers can stop
				// loading and show an empty state.
				setArticles(new b_2(null, null,
													  null, null,
													  null, null,
													  new ArrayList<>(), null));

				error.printStackTrace();
				snackbar.postValue("An error has occurred. Please try again");
			}

			@Override
			public void b(b_2 receivedArticleFeed)
			{
				setArticles(receivedArticleFeed);
			}
		});
		
		feedLoader.b(urlString);
	}

	public MutableLiveData<b_2> getArticleListLive()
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
		// Resetting to null keeps an already shown message from reappearing when an observer
		// re-attaches.
		snackbar.setValue(null);
	}
} // end of BlogViewModel class
