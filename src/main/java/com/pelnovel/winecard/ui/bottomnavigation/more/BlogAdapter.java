/*
 * Binds a list of RSS Article objects to recycler rows: onCreateViewHolder inflates a row and
 * keeps its three views in ArticleViewHolder, onBindViewHolder fills them and loads the picture
 * with Picasso, and the row's click listener reads the Article back from the row's tag. The list
 * is kept by reference, so whoever changes it through getItems must then notify the adapter.
 * Opening an article pushes a WebViewFragment onto the back stack of the activity held by
 * AppController.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.common.utils.web.WebViewFragment;
import com.prof.rssparser.Article;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows the blog feed's articles (title, date, picture); a tap opens the article's link in the
 * in-app web view on top of the blog screen.
 */
public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.ArticleViewHolder> {

    private final List<Article> articles;
    private final Context context;

    public BlogAdapter(List<Article> articles, Context context) {
        this.articles = articles;
        this.context = context;
    }

    /**
     * The list the rows are drawn from; the blog screen empties it before a reload.
     */
    public List<Article> getItems() {
        return articles;
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row layout params from it.
        View view = LayoutInflater.from(context).inflate(R.layout.blog_list_row_item, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
        Article article = articles.get(position);

        holder.titleTextView.setText(article.getTitle());
        holder.dateTextView.setText(article.getPubDate());

        String imageUrl = article.getImage();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.get().load(imageUrl).placeholder(R.drawable.image_placeholder).error(R.drawable.image_missing).into(holder.imageView);
        } else {
            // Cancelling matters for recycled rows: a load started for an earlier article could
            // otherwise finish later and replace the missing-image picture.
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.image_missing);
        }

        // Set on every bind, so a recycled row opens the article it now shows rather than the one
        // it was first bound to.
        holder.itemView.setTag(article);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Article tappedArticle = (Article) v.getTag();
                String screenName = AppUtils.getStringByName("BlogFragment", context);
                WebViewFragment fragment = WebViewFragment.newInstance(tappedArticle.getLink(), tappedArticle.getTitle(), screenName);
                FragmentTransaction transaction = AppController.getInstance().getBottomNavigationActivity().getSupportFragmentManager().beginTransaction();
                // Enter and exit animations for the push, then the pop-enter and pop-exit pair
                // used when back removes the web view.
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                // Added rather than replaced, so the blog screen stays underneath and reappears
                // when the back stack pops.
                transaction.add(R.id.root_layout, fragment);
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final TextView dateTextView;
        final ImageView imageView;

        ArticleViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.blogArticleTitle);
            dateTextView = itemView.findViewById(R.id.blogArticleDate);
            imageView = itemView.findViewById(R.id.blogArticleImage);
        }
    }
}
