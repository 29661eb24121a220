/*
 * Builds the social screen: a header text from the catalog, a membership prompt, and one coloured
 * button per catalog social entry in sequence order. Each button's click handler reads its Socials
 * entry back from the view tag and dispatches on the entry's code. It opens the blog fragment over
 * this screen, a social app or its web page, or an email chooser. onResume adjusts the toolbar and
 * logs a screen_view analytics event.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.common.datamodel.catalog.Fragments;
import com.pelnovel.winecard.common.datamodel.catalog.Socials;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.datamodel.catalog.TextContents;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import java.util.List;

public class SocialFragment extends LifecycleLogFragment
{
	// methods
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View socialSelectionView = inflater.inflate(R.layout.social_fragment, container, false);
		onInitialize();
		
		// The header keeps its layout text when no "social_header" fragment exists or its
		// translation is null.
		Fragments socialHeaderFragment = AppController.getInstance().catalog.getFragmentsByCode().get("social_header");
		if (socialHeaderFragment != null)
		{
			String socialHeaderTextKey = socialHeaderFragment.getTextKey();
			String socialHeaderText = AppController.getInstance().catalog.getTextContents().get(socialHeaderTextKey).getActiveTranslationText();
			
			if (socialHeaderText != null)
				((TextView)(socialSelectionView.findViewById(R.id.socialHeaderText))).setText(socialHeaderText);
		}

		View becomeMemberContainer = socialSelectionView.findViewById(R.id.becomeAMemberContainer);
		
		if (MembershipManager.getSharedMembership().isMembershipActive() == false || MembershipManager.getSharedMembership().getMember() == null || MembershipManager.getSharedMembership().getMember().isBlocked() == true)
		{
			becomeMemberContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Clicks the bottom navigation's central button programmatically, so the
					// prompt leads wherever that button does.
					AppController.getInstance().getBottomNavigationActivity().getCentralButton().performClick();
				}
			});
		}
		else
		{
			becomeMemberContainer.setVisibility(View.GONE);
		}

		List<Socials> socialsSequenceOrdered = AppController.getInstance().catalog.getSocialsSequenceOrdered();

		if (socialsSequenceOrdered != null)
		{
			ViewGroup rootLayout = socialSelectionView.findViewById(R.id.socialButtonsContainer);
			for (Socials socials : socialsSequenceOrdered)
			{
				// The catalog colour has no leading '#', so one is added; Color.parseColor throws
				// IllegalArgumentException on a malformed string.
				String buttonColorString = "#" + socials.getColorHexString().trim();

				String buttonTitleString = (AppController.getInstance().catalog.getStringContents().get(socials.getButtonTitleKey())).getActiveTranslationText();

				LinearLayout buttonLayout = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.social_button, null);
				// The tag carries the Socials entry to the click listener, which reads it from the
				// clicked view rather than capturing the loop variable.
				buttonLayout.setTag(socials);
				
				Button button = buttonLayout.findViewById(R.id.socialButton);
				button.setText(buttonTitleString);
				
				// mutate gives this button its own background state, so recolouring leaves other
				// buttons inflated from the same resource untouched. Child 0 gets the darker
				// selected colour and child 1 the plain default.
				StateListDrawable bgDrawable = (StateListDrawable)buttonLayout.getBackground().mutate();
				DrawableContainer.DrawableContainerState drawableItem = (DrawableContainer.DrawableContainerState)bgDrawable.getConstantState();
				Drawable[] children = drawableItem.getChildren();
				GradientDrawable selectedItem = (GradientDrawable)children[0];
				GradientDrawable defaultItem = (GradientDrawable)children[1];
				// Selected look is the catalog colour at 70% brightness, e.g. 8040C0 becomes
				// 5A2D86.
				selectedItem.setColor(darkenColor(Color.parseColor(buttonColorString), 0.7f));
				defaultItem.setColor(Color.parseColor(buttonColorString));

				// pack into the rootContainer
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Margins are raw pixels, not dp, so the 30px gap looks smaller on denser screens.
				layoutParams.setMargins(0, 30, 0, 30);

				buttonLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Socials socials = (Socials)(v.getTag());
						
						// Codes are matched exactly; an entry with any other code gets a button
						// that does nothing on tap.
						if (socials.getCode().equals("read_blog"))
						{
							BlogFragment blogFrag = new BlogFragment();
							FragmentTransaction postTrans = AppController.getInstance().getBottomNavigationActivity().getSupportFragmentManager().beginTransaction();
							postTrans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
							// The blog fragment is added on top of this screen rather than
							// replacing it, and the back-stack entry lets Back pop it off again.
							postTrans.add(R.id.socialRootContainer, blogFrag);
							postTrans.addToBackStack(BlogFragment.class.getCanonicalName());
							postTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
							AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
							postTrans.commit();
						}
						else if (socials.getCode().equals("instagram") || socials.getCode().equals("twitter") || socials.getCode().equals("facebook"))
						{
							try
							{
								// Tries the entry's app URL scheme first; if no activity handles
								// it, ActivityNotFoundException falls through to the web URL.
								Intent launchApp = new Intent(Intent.ACTION_VIEW, Uri.parse(socials.getAppUrlScheme()));
								launchApp.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY); // auto close the Intent
								// A negative request code makes startActivityForResult behave like
								// startActivity, so no result comes back.
								AppController.getInstance().getBottomNavigationActivity().startActivityForResult(launchApp, -1);
							}
							catch (ActivityNotFoundException ignored)
							{
								// if the package is not installed, fallback to the web version
								Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(socials.getWebUrl()));
								openBrowser.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								AppController.getInstance().getBottomNavigationActivity().startActivityForResult(openBrowser, -1);
							}
						}
						else if (socials.getCode().equals("contact_us"))
						{
 							Intent emailIntent = null;
							try
							{
								emailIntent = new Intent(Intent.ACTION_SEND);
								emailIntent.setType("text/plain");
								emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@mail.example" });

								startActivity(Intent.createChooser(emailIntent, "Send Email"));
							}
							catch (android.content.ActivityNotFoundException anfe)
							{
								Toast.makeText(getContext(), "No email client installed on this device", Toast.LENGTH_LONG).show();
							}
						}
					}
				});

				

				rootLayout.addView(buttonLayout, layoutParams);
			}
		}

		return socialSelectionView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Sets the toolbar title; onCreateView calls it before the header and buttons are built.
	 */
	@Override
	public void onInitialize()
	{
		((BottomNavigationActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.social_title));
	} // end of onInitialize() method

	@Override
	public void onResume()
	{
		super.onResume();

		((BottomNavigationActivity)getActivity()).adjustToolbarForFragment(getClass().getCanonicalName(), this);

		// getContext returns null when the fragment is detached, and the analytics event is then
		// skipped.
		Context context = getContext();
		
		if (context != null)
		{
			String screenName = AppUtils.getStringByName(getClass().getSimpleName(), context);
			
			Bundle bundle = new Bundle();
			
			bundle.putString("screen_name", screenName);
			
			AppController.getInstance().onRestoreAppState(bundle);
			AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", bundle);
		}
	}
	
	
	//
	// Utility methods
	//
	public static int darkenColor(int color, float factor)
	{
		// Scales red, green and blue by factor and keeps alpha; factor 0.7 on FF8040 gives 179,
		// 90, 45, i.e. B35A2D. The 255 clamps only matter for factors above 1, e.g. 1.5 on 200
		// gives 300, clamped to 255.
		int a = Color.alpha( color );
		int r = Math.round( Color.red( color ) * factor);
		int g = Math.round( Color.green( color ) * factor );
		int b = Math.round( Color.blue( color ) * factor );

		return Color.argb( a,
			   Math.min( r, 255 ),
			   Math.min( g, 255 ),
			   Math.min( b, 255 ) );
	}
} // end of SocialFragment class
