/*
 * Feeds a sticky-header list of experience cards from the shared catalog in AppController, with
 * one card per experience and one header per experience type. Row positions index a flat,
 * type-ordered experience list, while the catalog's per-type groups are scanned to find each row's
 * type for header ids, header labels and section lookups. The constructor must call
 * loadCatalogData before initSectionIndices, because the section starts are derived from the lists
 * it stores. getView reads each experience's name, discounts, region and pictures by reflection on
 * its runtime class, loads a rotating picture with Picasso, shows a distance when location is
 * known, and wires the card button to push a details fragment.
 */
package com.pelnovel.winecard.ui.bottomnavigation.experiences;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.common.datamodel.catalog.EntityTypes;
import com.pelnovel.winecard.common.datamodel.catalog.Pictures;
import com.pelnovel.winecard.common.datamodel.catalog.Regions;
import com.pelnovel.winecard.common.datamodel.catalog.SortingExperienceTypes;
import com.pelnovel.winecard.common.datamodel.catalog.SortingExperiences;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;
import com.pelnovel.winecard.common.utils.location.LocationService;
import com.pelnovel.winecard.ui.commons.entity_details.EntityDetailsFragment;

import app.config.AppConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Serves three roles from the same data: plain rows for BaseAdapter, header grouping for the
 * sticky list, and row-to-section mapping for SectionIndexer.
 */
public class ExperiencesAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer
{
	private int layoutContainer;
	private LayoutInflater mInflater;
	private Context mContext = null;
	/**
	 * Maps each sorting experience type key to its experiences. The header and section methods
	 * depend on every row of the flat list appearing in one of these groups.
	 */
	private Map<String, List<SensibleLocationsBase>> mExperiencesGroupedByTypeAndSequenceOrdered;
	/**
	 * The flat row list that every position argument indexes, so getCount, getItem, getView and
	 * the header methods all agree on what a position means.
	 */
	private List<SensibleLocationsBase> mExperiencesOrderedByTypeAndSequenceOrdered;
	private List<SortingExperienceTypes> mSortingExperienceTypesSequenceOrdered;
	private List<SortingExperiences> mSortingExperiencesSequenceOrdered;

	private OnItemClickListener mClickListener;
	private StickyListHeadersListView mListView;

	/**
	 * Holds the first row of each non-empty type section, in ascending order. It stays null until
	 * initSectionIndices runs, and the section methods require it to be non-null.
	 */
	ArrayList<Integer> mSectionIndices = null;

	/**
	 * Holds 56 dp converted to pixels for the device density. For example, at density 2.0 it holds
	 * 112.
	 */
	int pxDip56 = 0;

    /**
     * Receives row clicks forwarded by ExperienceCardHolder.onClick. The position passed is
     * whatever getAdapterPosition reports for that holder.
     */
    static public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

	public ExperiencesAdapter (Context context, int layoutContainer)
	{
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.layoutContainer = layoutContainer;
		// Loading must come first, because initSectionIndices reads the lists that loadCatalogData
		// stores.
		this.loadCatalogData();
		this.initSectionIndices();

		// applyDimension returns a float pixel count, and the cast truncates it. For example, 56
		// dp at density 1.5 gives 84.0 and stores 84.
		this.pxDip56 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				56,
				context.getResources().getDisplayMetrics ()
		);
	}

	/**
	 * Get the string resource for the specified key. Fallback to returning the string identifier if the resource is not found
	 */
	private String getLocalizedString (String resourceName)
	{
		final String packageName = mContext.getPackageName ();
		// getIdentifier looks up a string resource by its name at runtime and returns 0 when no
		// resource with that name exists.
		final int resId = mContext.getResources ().getIdentifier (resourceName, "string", packageName);

		if (resId == 0)
		{
			return resourceName;
		}
		else
		{
			return mContext.getString (resId);
		}
	}

	// Returns the SortingExperienceType assigned to the destinationAsset
	private SortingExperienceTypes findSortingExperienceType (SensibleLocationsBase destinationAsset)
	{
		SortingExperienceTypes sortingExperienceType = null;

		// Linear scan over every group, with a linear contains inside each, so one lookup costs
		// about the total number of experiences. It returns null when no group holds the asset.
		for (final String sortingExperienceTypeKey : this.mExperiencesGroupedByTypeAndSequenceOrdered.keySet ())
		{
			if (this.mExperiencesGroupedByTypeAndSequenceOrdered.get (sortingExperienceTypeKey).contains (destinationAsset))
			{
				// The matching group's key is also the key of its SortingExperienceTypes in the
				// catalog.
				sortingExperienceType = AppController.getInstance().catalog.getSortingExperienceTypes ().get (sortingExperienceTypeKey);
				break;
			}
		}

		return sortingExperienceType;
	}

	/**
	 * Builds one entry per experience group, in the rows' type order, holding the row position of
	 * the group's first experience. The list is built only once, so later catalog changes do not
	 * resize it.
	 */
	private void initSectionIndices ()
	{
		if (this.mSectionIndices == null)
		{
			this.mSectionIndices = new ArrayList<Integer> ();

			int groupStart = 0;
			// Walks the types in sequence order so the section starts ascend. For example, groups
			// of sizes 3, 4 and 2 give the starts 0, 3 and 7.
			for (final SortingExperienceTypes sortingExperienceType : this.mSortingExperienceTypesSequenceOrdered)
			{
				final List<SensibleLocationsBase> group = this.mExperiencesGroupedByTypeAndSequenceOrdered.get (sortingExperienceType.getKey ());
				if (group == null)
				{
					// A type with no experiences gets no section, so section indices count only
					// the non-empty types.
					continue;
				}
				this.mSectionIndices.add (groupStart);
				groupStart += group.size ();
			}
		}
	}

	private void loadCatalogData ()
	{
		// Stores the catalog's returned lists and map as references, and every later lookup reads
		// these fields.
		this.mSortingExperienceTypesSequenceOrdered = AppController.getInstance().catalog.getSortingExperienceTypesSequenceOrdered ();
		this.mSortingExperiencesSequenceOrdered = AppController.getInstance().catalog.getSortingExperiencesSequenceOrdered ();

		this.mExperiencesGroupedByTypeAndSequenceOrdered = AppController.getInstance().catalog.getAllExperiencesGroupedByTypeAndSequenceOrdered ();
		this.mExperiencesOrderedByTypeAndSequenceOrdered = AppController.getInstance().catalog.getAllExperiencesOrderedByTypeAndSequenceOrdered ();
	}

	/**
	 * Cached in the header view's tag, so a recycled header skips the findViewById call.
	 */
	class HeaderHolder
	{
		public TextView entityTypeTextView;
	}

	/**
	 * Looks up the card's child views once when a row is inflated. getView then stores the holder
	 * in the row's tag for reuse.
	 */
	class ExperienceCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		TextView entityNameTextView, regionNameTextView, entityTypeTextView, saveWithCardText;
		ViewGroup saveWithCardFrame;
		Button cardSelectionButton;
		ImageView entityImageView, entityTypeIcon, distanceIcon ;
		TextView distanceMilesTextView ;
		View destinationCardContentContainerView, distanceContainerLayout;

		ExperienceCardHolder (View itemView)
		{
			super (itemView);

			this.entityNameTextView = (TextView) itemView.findViewById (R.id.cardDestinationNameTextView);
			this.destinationCardContentContainerView = (View) itemView.findViewById (R.id.destinationCardContentContainer);
			this.regionNameTextView = (TextView) itemView.findViewById (R.id.cardRegionNameTextView);
			this.saveWithCardFrame = (ViewGroup) itemView.findViewById (R.id.saveWithCardFrame);
			this.saveWithCardText = (TextView) itemView.findViewById (R.id.saveWithCardText);
			this.entityTypeTextView = (TextView) itemView.findViewById (R.id.cardEntityTypeTextView);
			this.entityImageView = (ImageView) itemView.findViewById (R.id.cardDestinationImageView);
			this.entityTypeIcon = (ImageView) itemView.findViewById (R.id.cardEntityTypeIcon);

			this.distanceIcon = (ImageView) itemView.findViewById (R.id.cardDistanceIcon);
			this.distanceContainerLayout = (View) itemView.findViewById (R.id.cardDistanceContainerLayout);
			this.distanceMilesTextView = (TextView) itemView.findViewById (R.id.cardDistanceMilesTextView);
			this.cardSelectionButton = (Button) itemView.findViewById (R.id.cardSelectionButton);

			ViewGroup card = itemView.findViewById(R.id.experienceCardContainer);
			// Clips the card to its outline but not its children or padding, so child views may
			// draw past the card's bounds. setElevation takes a value in pixels, not dp.
			card.setClipToOutline(true);
			card.setElevation(40);
			card.setClipToPadding(false);
			card.setClipChildren(false);

			// A tap anywhere on the row goes to onClick. The selection button gets its own
			// listener in getView.
			itemView.setOnClickListener (this);
		}

		@Override
		public void onClick (View view)
		{
			if (mClickListener != null)
			{
				mClickListener.onItemClick (view, this.getAdapterPosition ());
			}
		}

	}

    /**
     * Builds the header for the section of the row at position. It finds the type by scanning the
     * groups, then reads its display name and primary color from the matching EntityTypes.
     */
    @Override
    public View getHeaderView (int position, View convertView, ViewGroup parent)
    {
        // Added for sticky header list view
        HeaderHolder holder;

        if (convertView == null)
        {
            holder = new HeaderHolder ();
            convertView = this.mInflater.inflate (R.layout.experiences_table_header_view, parent, false);
            holder.entityTypeTextView = (TextView) convertView.findViewById (R.id.experience_type_name);
            convertView.setTag (holder);

        }

        else
        {
            holder = (HeaderHolder) convertView.getTag ();
        }

        final Catalog catalogInstanceCopy = AppController.getInstance().catalog;
        int primaryColor;

        // The header is chosen through the asset at this row, not through a section index, so any
        // row in a section yields the same header.
        final SensibleLocationsBase asset = this.mExperiencesOrderedByTypeAndSequenceOrdered.get (position);

        // Get the Experience type associated with the asset

        final SortingExperienceTypes sortingExperienceType = this.findSortingExperienceType (asset);

        final String entityTypeKey = sortingExperienceType.getEntityTypeKey ();
        final EntityTypes entityType_ = catalogInstanceCopy.getEntityTypes ().get (entityTypeKey);

        // Get the localized name of the experience type
        final String nameOfExperienceType = this.getLocalizedString (entityType_.getNamePl ());

        if (nameOfExperienceType != null)
        {
            // Set the text in the textview
            final String primaryColorHexCode = entityType_.getPrimaryColor () != null ? String.format ("#%s", entityType_.getPrimaryColor ()) : "#AAAAAA";
            primaryColor = Color.parseColor (primaryColorHexCode);

            holder.entityTypeTextView.setText (nameOfExperienceType);
            holder.entityTypeTextView.setTextColor (primaryColor);
        }

        else
        {
            holder.entityTypeTextView.setText ("");
        }

        return convertView;
    }

    /**
     * The sticky list starts a new header whenever this id changes between neighbouring rows. The
     * id is the position, in keySet iteration order, of the first group containing the asset, or
     * -1 when no group contains it.
     */
    @Override
    public long getHeaderId (int position)
    {
        // Ordering by type, so each type becomes its own id
        final SensibleLocationsBase asset = this.mExperiencesOrderedByTypeAndSequenceOrdered.get (position);
        int indexInGroupedAssets = 0;
        boolean foundGroup = false;

        for (final String sortingExperienceTypeKey : this.mExperiencesGroupedByTypeAndSequenceOrdered.keySet ())
        {
            if (this.mExperiencesGroupedByTypeAndSequenceOrdered.get (sortingExperienceTypeKey).contains (asset))
            {
                foundGroup = true;
                break;
            }

            indexInGroupedAssets++;
        }

        int returnValue = foundGroup ? indexInGroupedAssets : -1;

        return returnValue;
    }

    public void setListView (StickyListHeadersListView listView)
    {
        this.mListView = listView;
    }

	@Override
	public int getCount ()
	{
		// The row count equals the number of experiences in the flat list.
		return this.mExperiencesOrderedByTypeAndSequenceOrdered.size ();
	}

	@Override
	public Object getItem (int position)
	{
		return this.mExperiencesOrderedByTypeAndSequenceOrdered.get (position);
	}

	@Override
	public long getItemId (int position)
	{
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public int getPositionForSection (int sectionIndex)
	{
		int position = 0;

		if (this.mSectionIndices.size () != 0)
		{
			// Clamps the index into range. With starts [0, 3, 7], section 5 becomes 2 and returns
			// 7, and section -2 becomes 0 and returns 0. With no sections, 0 is returned without
			// reading the list.
			sectionIndex = (sectionIndex >= this.mSectionIndices.size ()) ? this.mSectionIndices.size () - 1 : (sectionIndex < 0 ? 0 : sectionIndex);

			// The stored entries hold each group's first row, so the position returned is the
			// start of the clamped section.
			position = this.mSectionIndices.get (sectionIndex);
		}

		return position;
	}

	@Override
	public int getSectionForPosition (int position)
	{
		// Returns the last section whose start is at or below position. With starts [0, 3, 7],
		// position 5 stops at i = 2 and returns 1, and position 9 finds no larger start and keeps
		// 2. An empty list or a negative position gives -1.
		int sectionIndex = this.mSectionIndices.size () - 1;

		int i = 0;
		for (i = 0; i < this.mSectionIndices.size (); i++)
		{
			if (position < this.mSectionIndices.get (i))
			{
				sectionIndex = i - 1;
				break;
			}
		}

		return sectionIndex;
	}

	@Override
	public Object[] getSections ()
	{
		// No section labels are supplied. Only the mapping between rows and sections is
		// implemented.
		return null;
	}

	// Rows are recycled through the view holder pattern, so only the model data is rebound here.
	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		ExperienceCardHolder holder;

		if (convertView == null)
		{
			// Create a new uninitialized row
			convertView = this.mInflater.inflate (R.layout.experiences_list_row, parent, false);
			// The holder is stored in the new row's tag at the end of this method, after binding.
			holder = new ExperienceCardHolder (convertView);
		}

		else
		{
			// Reuse a recycled row and repopulate it with the new model data from the adapter
			holder = (ExperienceCardHolder) convertView.getTag ();
		}

		// Read once per bind. Changing the counter between binds makes the same row show a
		// different one of its pictures.
		final int imageRotatorCounterForThisView = AppController.getInstance ().getImageRotatorCounter ();
		final Catalog catalogInstanceCopy = AppController.getInstance().catalog;

        try
        {
            // Get the asset using it's index
            final SensibleLocationsBase asset = this.mExperiencesOrderedByTypeAndSequenceOrdered.get (position);

			// Default entity type based colors
			int primaryColor = Color.parseColor ("#000000");
			// Defaults for when no EntityTypes matches the asset's class, so the row still gets
			// colors, a label and the missing_icon drawable.
			int luminescentColor = Color.parseColor ("#ADAAAAAA");
			int iconColor = Color.parseColor ("#FFFFFF");
			String entityTypeNamePl = "Winery";
			String entityTypeIconResourceName = "missing_icon";

			if (asset != null)
			{
				final Class assetClass = asset.getClass ();

				// The entity type is matched by the simple name of the asset's runtime class, not
				// through the sorting groups used by the headers.
				final EntityTypes entityType = catalogInstanceCopy.getEntityTypeByClassNamePl (assetClass.getSimpleName ());

				if (entityType != null)
				{
					final String primaryColorHexCode = entityType.getPrimaryColor () != null ? String.format ("#%s", entityType.getPrimaryColor ()) : "#AAAAAA";
					primaryColor = Color.parseColor (primaryColorHexCode);
					// Color.parseColor reads #AARRGGBB, so E5 becomes the alpha byte of a
					// six-digit stored color, about 90% opaque.
					luminescentColor = Color.parseColor (entityType.getPrimaryColor () != null ? String.format ("#E5%s", entityType.getPrimaryColor ()) : "#ADAAAAAA");
					iconColor = Color.parseColor ("#FFFFFF");

					entityTypeNamePl = entityType.getName ();
					entityTypeNamePl = entityTypeNamePl != null ? entityTypeNamePl : "";

					final String iconNameUnder = entityType.getNameUnder ();
					// Builds a drawable name such as "<nameUnder>_icon", or "missing_icon" when
					// nameUnder is null.
					entityTypeIconResourceName = String.format ("%s_icon", iconNameUnder != null ? iconNameUnder : "missing");
				}

				// Get the Name
				final String name = (String) assetClass.getMethod ("getName").invoke (asset);

				// Does it have atleast one discount?
				final List<String> discountKeys = (List<String>) assetClass.getMethod ("getDiscountKeys").invoke (asset);
				final boolean hasAtleastOneDiscount = discountKeys.size () > 0;

				// Set the subtitle
				// Get the region key
				final String regionKey = (String) assetClass.getMethod ("getRegionKey").invoke (asset);

				final List<String> thisPictureKeys = (List<String>) assetClass.getMethod("getPictureKeys").invoke(asset);

				// Get the drawable associated for this asset
				String pictureKey = null;

				if (!thisPictureKeys.isEmpty())
				{
					// Picks a picture by the counter modulo the picture count. For example, a
					// counter of 7 with 3 pictures gives index 1.
					final int rotatorIndex = imageRotatorCounterForThisView % thisPictureKeys.size();
					pictureKey = thisPictureKeys.get(rotatorIndex);
				}

				// Display the image
				if (pictureKey != null)
				{
					final Pictures picture = AppController.getInstance().catalog.getPictures ().get (pictureKey);

					if (picture != null)
					{
						// Picasso binds the load to the image view, and a later request for the
						// same view replaces an earlier one.
						Picasso.get()
								.load(picture.fileVisualizationURL())
								.placeholder(R.drawable.image_placeholder)
								.into(holder.entityImageView);
					}

					else
					{
						// Cancels any load still pending from the recycled row's previous asset,
						// so it cannot overwrite the placeholder later.
						Picasso.get ().cancelRequest (holder.entityImageView);
						holder.entityImageView.setImageResource (R.drawable.image_placeholder);
					}
				}

				else
				{
					Picasso.get ().cancelRequest (holder.entityImageView);
					holder.entityImageView.setImageResource (R.drawable.image_placeholder);
				}

				// Set the background color of this view
				holder.destinationCardContentContainerView.setBackgroundColor (luminescentColor);

				// Set the name of the destination
				holder.entityNameTextView.setText (name);

				if (!hasAtleastOneDiscount)
				{
					// INVISIBLE rather than GONE keeps the frame's space, so card layouts match
					// whether or not an asset has discounts.
					holder.saveWithCardFrame.setVisibility (View.INVISIBLE);
				}

				else
				{
					holder.saveWithCardFrame.setVisibility (View.VISIBLE);
					holder.saveWithCardText.setTextColor (primaryColor);
				}

				if (regionKey != null)
				{
					final Regions region = AppController.getInstance ().catalog.getRegions ().get (regionKey);
					if (region != null)
					{
						holder.regionNameTextView.setText (region.getName ());
					}
				}

				else
				{
					holder.regionNameTextView.setText ("");
				}

				// Set the icon resource to the entity type specific icon
				final int resourceId = mContext.getResources().getIdentifier(entityTypeIconResourceName, "drawable", mContext.getPackageName());
				holder.entityTypeIcon.setImageResource (resourceId);

				// Tint the icon with iconColor
				ImageViewCompat.setImageTintList (holder.entityTypeIcon, ColorStateList.valueOf (iconColor));

				// Set the experience type text for this asset/destination
				holder.entityTypeTextView.setText (this.getLocalizedString (entityTypeNamePl));

				// Distance container
				holder.distanceIcon.setImageResource (R.drawable.distance_icon_winery);
				ImageViewCompat.setImageTintList (holder.distanceIcon, ColorStateList.valueOf (iconColor));

				// Get the distance
				if (LocationService.getInsideARootAreaInThisAppSession () != null)
				{
					double distanceMiles = asset.getDistanceFromCurrentLocationMiles ();

					if (!Double.isNaN (distanceMiles))
					{
						holder.distanceContainerLayout.setVisibility (View.VISIBLE);

						String distanceFormattedString;

						// Distances below 150 times AppConfig.kMetersToMiles read "You're here".
						// The other branches then format the value in miles.
						if (distanceMiles < AppConfig.kMetersToMiles * 150.0)
						{
							distanceFormattedString = "You're here";
						}

						else
						{
							if (distanceMiles < 1.0)
							{
								distanceFormattedString = "%2.0f Yards";
								// Below one mile the value is shown in yards. For example, 0.5
								// miles becomes 880 and reads "880 Yards".
								distanceMiles *= 1760;
							}

							else
							{
								if (distanceMiles < 10)
								{
									// One decimal below ten miles, so 3.456 reads "3.5 Miles",
									// while 12.3 falls to the next branch and reads "12 Miles".
									distanceFormattedString = "%2.1f Miles";
								}

								else
								{
									distanceFormattedString = "%2.0f Miles";
								}
							}

							distanceFormattedString = String.format (distanceFormattedString, distanceMiles);
						}

						holder.distanceMilesTextView.setText (distanceFormattedString);
					}

					else
					{
						holder.distanceContainerLayout.setVisibility (View.INVISIBLE);
					}
				}

				else
				{
					holder.distanceContainerLayout.setVisibility (View.INVISIBLE);
				}

				// The asset is stored on the button so its listener reads the asset bound at click
				// time from the view's tag.
				holder.cardSelectionButton.setTag (asset);

				holder.cardSelectionButton.setOnClickListener (new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						final SensibleLocationsBase asset = (SensibleLocationsBase) view.getTag();

						// This requires the button's context to be an AppCompatActivity, otherwise
						// the cast throws.
						final FragmentManager fragmentManager = ((androidx.appcompat.app.AppCompatActivity)view.getContext ()).getSupportFragmentManager ();

						// Push a new instance of the detail viewer fragment for the selected asset
						final EntityDetailsFragment entityDetailsFragment = EntityDetailsFragment.newInstance (asset, R.id.page_container);

						final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

						// 4097 is the fragment "open" transition
						fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
								R.anim.slide_out_right,
								R.anim.slide_in_right,
								R.anim.slide_out_left)
								.replace (R.id.page_container, entityDetailsFragment)
								.addToBackStack(entityDetailsFragment.getClass().getCanonicalName())
								.setTransition (4097)
								.commit();
					}
				});
			}

        } catch (InvocationTargetException e)
        {
            // Reflection failures are only logged, so getView still returns the row, possibly
            // partly bound.
            e.printStackTrace();
        } catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

		// Set the view holder class for the newly created or recycled row view
		convertView.setTag (holder);

		return convertView;
	}
}
