/*
 * Fills list rows with FAQ entries, each showing a question and an answer. getView inflates and
 * styles a row once and caches its two labels in a FaqViewHolder stored as the view's tag. On
 * recycled rows it only rebinds the text. The question comes from the catalog's string contents
 * and the answer from its text contents, each looked up by the entry's key in the active
 * translation.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.Faqs;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.datamodel.catalog.TextContents;

import java.util.List;

public class FaqAdapter extends ArrayAdapter<Faqs>
{
	// fields
	private List<Faqs> faqs;
	private LayoutInflater mInflater;
	private final Context context;

	/**
	 * Kept in the row view's tag so recycled rows skip findViewById and restyling.
	 */
	class FaqViewHolder
	{
		public Faqs aFaq;
		public TextView questionLabel;
		public TextView answerLabel;
	}

	// constructors
	public FaqAdapter(Context context, List<Faqs> faqs)
	{
		super(context, R.layout.faq_list_row_item, faqs);
		this.faqs = faqs;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		FaqViewHolder viewHolder;

		if (view == null)
		{
			viewHolder = new FaqViewHolder();

			// mInflater is set in the constructor; this fallback takes the inflater from the
			// parent's context if it is ever null.
			if (mInflater == null)
				mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = mInflater.inflate(R.layout.faq_list_row_item, parent, false);

			viewHolder.questionLabel = view.findViewById(R.id.question_label);

			// Styling happens only when a row is first inflated; recycled rows keep the fonts,
			// colour and size set here.
			Typeface questionFont = ResourcesCompat.getFont(getContext(), R.font.raleway_bold);
			viewHolder.questionLabel.setTextColor(Color.parseColor("#8D000000"));
			viewHolder.questionLabel.setTextSize(15f);
			viewHolder.questionLabel.setTypeface(questionFont);

			viewHolder.answerLabel = view.findViewById(R.id.answer_label);

			Typeface answerFont = ResourcesCompat.getFont(getContext(), R.font.raleway_regular);
			viewHolder.answerLabel.setTextColor(Color.parseColor("#8D000000"));
			viewHolder.answerLabel.setTextSize(15f);
			viewHolder.answerLabel.setTypeface(answerFont);

			view.setTag(viewHolder);
		}
		
		else
			viewHolder = (FaqViewHolder)view.getTag();

		Faqs entry = this.faqs.get(position);
		// An entry with no key shows an empty label instead of keeping a recycled row's old text.
		String questionText = "";
		
		if (entry.getQuestionStringKey() != null)
			questionText = (AppController.getInstance().catalog.getStringContents().get(entry.getQuestionStringKey())).getActiveTranslationText();

		viewHolder.questionLabel.setText(questionText);

		String answerText = "";
		
		if (entry.getAnswerTextKey() != null)
			answerText = (AppController.getInstance().catalog.getTextContents().get(entry.getAnswerTextKey())).getActiveTranslationText();

		viewHolder.answerLabel.setText(answerText);
		
		viewHolder.aFaq = entry;

		return view;
	}
}
