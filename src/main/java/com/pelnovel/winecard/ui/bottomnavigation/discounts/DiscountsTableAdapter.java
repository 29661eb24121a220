/*
 * Shows every catalog entity that has offers as a list of rows grouped under sticky region
 * headers, with a section index for fast scrolling. The constructor reads the catalog once: it
 * drops regions without offers, takes the flat entity list, and records where each region's run of
 * rows begins. The header and section methods all read that same flat list, so its order decides
 * both the grouping and the header ids. Each row shows the entity's name and up to five discount
 * descriptions, plus a badge when any of them is new. Tapping a row swaps the given container for
 * the entity's details fragment.
 */
package com.pelnovel.winecard.ui.bottomnavigation.discounts;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.Discounts;
import com.pelnovel.winecard.common.datamodel.catalog.Regions;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;
import com.pelnovel.winecard.ui.commons.entity_details.EntityDetailsFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DiscountsTableAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private final Context mContext;
    private LayoutInflater mInflater;
    private StickyListHeadersListView mListView;
    /**
     * Id of the container whose fragment is replaced when a row is tapped; it is also passed on to
     * the details fragment.
     */
    private int layoutContainer;

    private List<Regions> mRegionsSequenceOrdered;
    /**
     * One entry per row. Sections only work if entities of the same region sit next to each other
     * here.
     */
    private List<SensibleLocationsBase> mEntitiesWithOffersSequenceOrdered;

    int pxDip56 = 0;

    public DiscountsTableAdapter(Context context, int container)
    {
        super();
        this.mContext = context;

        mInflater = LayoutInflater.from(context);

        layoutContainer = container;

        // loadData must run first, because buildSectionIndices reads the entity list that loadData
        // assigns.
        loadData();
        buildSectionIndices();

        // Converts 56 dp to pixels for the current screen density, e.g. 112 px at density 2.0.
        pxDip56 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());
    }

    /**
     * Start position of each section in the flat list, in ascending order.
     */
    ArrayList<Integer> mSectionIndices = null;

    /**
     * The list is built only once, guarded by the null check. It records position 0 and then every
     * position whose region key differs from the previous row's, e.g. keys [A, A, B, C, C] give
     * [0, 2, 3]. A key that returns later, as in [A, B, A], starts a new section each time.
     */
    private void buildSectionIndices()
    {
        if (mSectionIndices == null)
        {
            mSectionIndices = new ArrayList<>();

            // An empty entity list leaves no sections. getPositionForSection then returns 0 and
            // getSectionForPosition returns -1.
            if (mEntitiesWithOffersSequenceOrdered.size() > 0)
            {
                String firstSensibleLocation = mEntitiesWithOffersSequenceOrdered.get(0).getRegionKey();

                mSectionIndices.add(0);

                for (int sensibleLocationIndex = 1; sensibleLocationIndex < mEntitiesWithOffersSequenceOrdered.size(); ++sensibleLocationIndex)
                {
                    SensibleLocationsBase sensibleLocation = mEntitiesWithOffersSequenceOrdered.get(sensibleLocationIndex);

                    if (!sensibleLocation.getRegionKey().equals(firstSensibleLocation))
                    {
                        String nextSensibleLocation = sensibleLocation.getRegionKey();

                        mSectionIndices.add(sensibleLocationIndex);

                        firstSensibleLocation = nextSensibleLocation;
                    }
                }
            }

        }
    }

    /**
     * Copies the ordered regions and keeps only those whose key maps to a non-empty offer list in
     * the catalog. The rows themselves come from a separate, already flattened catalog list.
     */
    private void loadData()
    {
        mRegionsSequenceOrdered = new ArrayList<>(AppController.getInstance().catalog.getRegionsSequenceOrdered());

        Map<String, List<SensibleLocationsBase>> entitiesWithOffersGroupedByRegionAndSequenceOrdered =
                new HashMap<>(AppController.getInstance().catalog.getAllOffersGroupedByRegionAndSequenceOrdered());

        // remove all regions that are not present (remaining) in offers set
        List<Regions> regionsWithNoOffers = new ArrayList<>();

        for (Regions r : mRegionsSequenceOrdered)
        {
            String regionKey = r.getKey();

            List<SensibleLocationsBase> offers = entitiesWithOffersGroupedByRegionAndSequenceOrdered.get(regionKey);

            // A missing key and an empty list both count as a region without offers.
            if ((offers == null) || (offers.size() == 0))
            {
                entitiesWithOffersGroupedByRegionAndSequenceOrdered.remove(regionKey);

                regionsWithNoOffers.add(r);
            }

        }

        // The regions are removed after the loop, because removing them from
        // mRegionsSequenceOrdered while iterating over it would throw
        // ConcurrentModificationException.
        mRegionsSequenceOrdered.removeAll(regionsWithNoOffers);

        mEntitiesWithOffersSequenceOrdered = AppController.getInstance().catalog.getAllOffersOrderedByRegionAndSequenceOrdered();

    }

    class HeaderViewHolder
    {
        public TextView regionNameTextView;
    }

    class RowViewHolder
    {
        public FrameLayout newDiscountBadge;
        public TextView entityNameTextView;
        public TextView discountSentencesTextView;
        public TableRow discountTableRow;
    }


    /**
     * Reuses the recycled header through its holder and names it after the region of the entity at
     * this position. "..." is shown when the catalog has no region for that key.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.discounts_table_header_item,
                    parent, false);
            holder.regionNameTextView = (TextView) convertView
                    .findViewById(R.id.region_name);
            convertView.setTag(holder);

        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // set region name for this header
        String regionKey = mEntitiesWithOffersSequenceOrdered.get(position).getRegionKey();
        Regions region = AppController.getInstance().catalog.getRegions().get(regionKey);

        String regionName = (region != null) ? region.getName() : "...";

        holder.regionNameTextView.setText(regionName);

        return convertView;
    }

    /**
     * The sticky-header list starts a new header wherever this id changes between neighbouring
     * rows. The id is the region's index among the regions with offers, or -1 when the region is
     * unknown or was filtered out.
     */
    @Override
    public long getHeaderId(int position) {

        // return the section index corresponding to this position; this is actually the position of our region within the regions list
        String regionKey = mEntitiesWithOffersSequenceOrdered.get(position).getRegionKey();

        Regions region = AppController.getInstance().catalog.getRegions().get(regionKey);

        int index = mRegionsSequenceOrdered.indexOf(region);

        return index;
    }

    public void setListView(StickyListHeadersListView list)
    {
        mListView = list;
    }

    @Override
    public int getCount() {
        return mEntitiesWithOffersSequenceOrdered.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntitiesWithOffersSequenceOrdered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Out-of-range sections are clamped. With indices [0, 2, 3], section 5 becomes 2 and returns
     * position 3, and section -1 becomes 0 and returns position 0.
     */
    @Override
    public int getPositionForSection(int sectionIndex)
    {
        if (mSectionIndices.size() == 0)
        {
            return 0;
        }

        if (sectionIndex >= mSectionIndices.size())
        {
            sectionIndex = mSectionIndices.size() - 1;
        }
        else if (sectionIndex < 0)
        {
            sectionIndex = 0;
        }

        return mSectionIndices.get(sectionIndex);
    }

    /**
     * Returns the last section whose start is at or before the position. With [0, 2, 3], position
     * 1 stops at index 1 and returns 0, and position 4 passes every start and returns 2.
     */
    @Override
    public int getSectionForPosition(int position)
    {
        for (int sectionIndex = 0; sectionIndex < mSectionIndices.size(); ++sectionIndex)
        {
            if (position < mSectionIndices.get(sectionIndex))
            {
                return (sectionIndex - 1);
            }
        }

        return mSectionIndices.size() - 1;
    }

    @Override
    public Object[] getSections()
    {
        return null;
    }

    /**
     * Binds one entity row, reusing the recycled view's holder. It fills in the name, the discount
     * lines and the badge, and it re-tags the row so the click handler opens the right entity.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViewHolder holder;

        if (convertView == null) {
            holder = new RowViewHolder();

            convertView = mInflater.inflate(R.layout.discounts_table_row_item,
                    parent, false);

            holder.newDiscountBadge = (FrameLayout) convertView.findViewById(R.id.new_discount_badge);

            holder.entityNameTextView = (TextView) convertView.findViewById(R.id.entity_name_text_view);
            holder.discountSentencesTextView = (TextView) convertView.findViewById(R.id.discount_sentences_text_view);

            holder.discountTableRow = (TableRow) convertView.findViewById(R.id.discounts_table_row);

            // The listener is attached only when a row is inflated. It reads the entity from the
            // row's tag, so it stays correct after the view is recycled for another position.
            holder.discountTableRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SensibleLocationsBase entityToDisplay = (SensibleLocationsBase) v.getTag(R.string.discount_row_tag);

                    // mContext must be an AppCompatActivity, or this cast throws
                    // ClassCastException.
                    FragmentManager fragmentManager = ((AppCompatActivity)mContext).getSupportFragmentManager();

                    EntityDetailsFragment fragment = EntityDetailsFragment.newInstance(entityToDisplay, layoutContainer);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);

                    fragmentTransaction.replace(layoutContainer, fragment);

                    String canonicalName = fragment.getClass().getCanonicalName();

                    // The back stack entry is named after the fragment class, so Back pops the
                    // details fragment and plays the last two animations given above.
                    fragmentTransaction.addToBackStack(canonicalName);
                    fragmentTransaction.setTransition(4097);

                    fragmentTransaction.commit();
                }
            });

            convertView.setTag(holder);
        }
        else {
            holder = (RowViewHolder) convertView.getTag();
        }

        SensibleLocationsBase entity = mEntitiesWithOffersSequenceOrdered.get(position);

        Class entityClass = entity.getClass();

        String entityName = "";
        String discountSentences = "";

        boolean hasNewDiscount = false;

        // getName and getDiscountKeys are looked up by name on the runtime class. If either lookup
        // or call fails, the stack trace is printed and entityName stays empty.
        try
        {
            Method getNameMethod = entityClass.getMethod("getName");

            entityName = (String)getNameMethod.invoke(entity);

            Method getDiscountKeysMethod = entityClass.getMethod("getDiscountKeys");

            List<String> discountKeys = (List<String>)getDiscountKeysMethod.invoke(entity);

            holder.entityNameTextView.setText(entityName);

            // at most five discounts per entity
            int discountIndex = 0;
            // hasNext is tested before the counter grows, so only keys that exist are counted.
            // With seven keys, the first five are shown.
            for (Iterator<String> discountKeysIterator = discountKeys.iterator(); discountKeysIterator.hasNext() && (++discountIndex <= 5); )
            {
                String key = discountKeysIterator.next();

                Discounts discount = AppController.getInstance().catalog.getDiscounts().get(key);

                if (discount.getIsNew())
                {
                    hasNewDiscount = true;
                }

                String stringContentKey = discount.getDescriptionStringKey();

                if (stringContentKey != null)
                {
                    StringContents stringContent = AppController.getInstance().catalog.getStringContents().get(stringContentKey);
                    if (stringContent != null)
                    {
                        if (discountSentences == null)
                        {
                            discountSentences = "-";
                        }
                        else if (discountSentences.isEmpty())
                        {
                            discountSentences = stringContent.getActiveTranslationText();
                        }
                        else
                        {
                            // Descriptions are joined one per line. The first one found replaces
                            // the initial empty string.
                            discountSentences += ("\n" + stringContent.getActiveTranslationText());
                        }
                    }
                }
            }

            holder.discountSentencesTextView.setText(discountSentences);

        }
        catch (NoSuchMethodException nsme)
        {
            nsme.printStackTrace();
        }
        catch (InvocationTargetException ite)
        {
            ite.printStackTrace();
        }
        catch (IllegalAccessException ilae)
        {
            ilae.printStackTrace();
        }

        // The tag is set on every bind so the shared click listener sees the current entity.
        holder.discountTableRow.setTag(R.string.discount_row_tag, entity);

        // show/hide new discount badge
        if (hasNewDiscount)
        {
            // Both branches set the visibility because a recycled row may still carry the previous
            // entity's badge. INVISIBLE keeps the badge's space in the layout.
            holder.newDiscountBadge.setVisibility(View.VISIBLE);

        }
        else
        {
            holder.newDiscountBadge.setVisibility(View.INVISIBLE);
        }

        // underline entity name in the table
        SpannableString content = new SpannableString(entityName);
        // The span covers the whole name and replaces the plain text set earlier in the try block.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        holder.entityNameTextView.setText(content);

        return convertView;
    }

}
