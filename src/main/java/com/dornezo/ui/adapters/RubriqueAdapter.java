/*
 * Shows help topics from HelpInfo items. Each row holds a title, a drawable chosen by name from
 * the topic's content ID, a description that flows around the image, and a button shown only when
 * a pro tip exists. getView reuses or inflates a row, then tryFlowText measures the image, shifts
 * it down one text line and indents that many description lines beside it with
 * MyLeadingMarginSpan2. The text container's height is then set to the taller of the image plus
 * one line and the description. Every row comes from the fixed listview_rubrique layout, whatever
 * resource the constructors receive.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.model.HelpInfo;
import com.dornezo.typesCD.HelpCd;
import com.lanretro.dornezo.R;

import java.util.List;

public class RubriqueAdapter extends ArrayAdapter<HelpInfo> {

	private static final boolean DEBUG = true;
	private static final String TAG = GangRankingAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	/**
	 * Set in init and used for resource and drawable lookups and screen metrics in getView.
	 */
	private Context mcontext=null;

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		mcontext=context;
	}

	public RubriqueAdapter(Context context, int rowLayoutResId) {
		super(context, rowLayoutResId);
		init(context);
	}

	public RubriqueAdapter(Context context, int rowLayoutResId,
			int textViewResId, List<HelpInfo> objects) {
		super(context, rowLayoutResId, textViewResId, objects);
		init(context);
	}

	public void addAll(List<HelpInfo> items) {
		if (null == items) {
			return;
		}
		for (HelpInfo item : items) {
			this.add(item);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HelpInfo info = getItem(position);

		// Réutiliser la vue existante si possible
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = createView(parent);
		}

		// Associer les champs de la rangée
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// A row whose item or HelpCd is null keeps whatever its inflated or recycled views already
		// show, apart from the background.
		if(info!=null && holder!=null){
			HelpCd help=info.getHelp();
			if(help!=null){
				
		        holder.TitreHelpInGameRubrique.setText(help.get_title_text());
		        
		        // Resource names are lowercase, so the content ID is lowercased before lookup;
		        // getIdentifier returns 0 when no drawable matches.
		        holder.ImageViewHelpInGameRubrique.setImageResource(this.mcontext.getResources().getIdentifier(
						help.get_content_ID().toLowerCase(),
						"drawable", this.mcontext.getPackageName()));
		
				// Screen width and height are handed on as the bounds for measuring the image.
				tryFlowText(help.get_content_text(), holder.ImageViewHelpInGameRubrique, holder.DescriptionHelpInGameRubrique,
						mcontext.getResources().getDisplayMetrics().widthPixels,
						mcontext.getResources().getDisplayMetrics().heightPixels);
				
	        	// A pro tip counts as present only if it is non-null and not the literal "null".
	        	// The button is made non-focusable and non-clickable so that touches reach the
	        	// list row rather than the button.
	        	if(help.get_protip_text()!=null && holder.mButtonContinueRubrique!=null && !help.get_protip_text().equals("null")){
	        		holder.mButtonContinueRubrique.setVisibility(View.VISIBLE);
	        		holder.mButtonContinueRubrique.setFocusable(false);
	        		holder.mButtonContinueRubrique.setClickable(false);
	        	}else{
	        		holder.mButtonContinueRubrique.setVisibility(View.GONE);
	        	}
	        	
	        	// Container height, worked through: image 200 px plus line height 40 gives 240. If
	        	// the description measures 300, 300 is used instead.
	        	int ImageViewBottom=holder.ImageViewHelpInGameRubrique.getMeasuredHeight()+holder.DescriptionHelpInGameRubrique.getLineHeight();
				int useHeight;
				if(ImageViewBottom < holder.DescriptionHelpInGameRubrique.getMeasuredHeight()){
					ImageViewBottom = holder.DescriptionHelpInGameRubrique.getMeasuredHeight();
				}
				useHeight = ImageViewBottom;
				ViewGroup.LayoutParams params = holder.LayoutTextRubrique.getLayoutParams();
				params.height = useHeight;
				holder.LayoutTextRubrique.setLayoutParams(params);
				// Asks for a new layout pass so the changed height takes effect.
				holder.LayoutTextRubrique.requestLayout();
			}
		}

		// Applied on every bind, recycled or new.
		view.setBackgroundResource(R.color.transparent);

		return view;
	}

	/**
	 * Classe qui permet d'optimiser le défilement de la liste
	 */
	private static class ViewHolder {

		public TextView TitreHelpInGameRubrique;
		public ImageView ImageViewHelpInGameRubrique;
		public TextView DescriptionHelpInGameRubrique;
		public TextView mButtonContinueRubrique;
		public RelativeLayout LayoutTextRubrique;
	}

	/**
	 * Crée une vue à partir du gabarit
	 * 
	 * @param parent
	 *            Le récipient qui contiendra la vue créée
	 * @return La vue créée
	 */
	private View createView(ViewGroup parent) {
		// Always inflates this layout; the rowLayoutResId given to the constructors is used only
		// by ArrayAdapter.
		View view = inflater
				.inflate(R.layout.listview_rubrique, parent, false);
		ViewHolder holder = new ViewHolder();
		
		holder.TitreHelpInGameRubrique= (TextView) view
				.findViewById(R.id.TitreHelpInGameRubrique);
		
		holder.ImageViewHelpInGameRubrique= (ImageView) view
				.findViewById(R.id.ImageViewHelpInGameRubrique);
		
		holder.DescriptionHelpInGameRubrique= (TextView) view
				.findViewById(R.id.DescriptionHelpInGameRubrique);
		
		// Button extends TextView, so the field can hold it.
		holder.mButtonContinueRubrique=(Button) view
				.findViewById(R.id.mButtonContinueRubrique);
		
		// Hidden by default; getView shows it per row only when a pro tip exists.
		holder.mButtonContinueRubrique.setVisibility(View.GONE);
		
		holder.LayoutTextRubrique= (RelativeLayout) view
				.findViewById(R.id.LayoutTextRubrique);
		
		view.setTag(holder);
		return view;
	}

	/**
	 * permet de faire fluer le Texte autour de l'Image
	 */
	private void tryFlowText(String text, View sub, TextView tvTextToFlow,
			int width, int height) {
		// LeadingMarginSpan2 doit être disponible
		try {
			// If the span interface cannot be loaded the method returns early, and the description
			// text is not set for this row.
			Class.forName("android.text.style.LeadingMarginSpan$LeadingMarginSpan2");
		} catch (Exception e) {
			return;
		}

		// The image must be measured first, because its measured size drives the margin and line
		// count below.
		sub.measure(width, height);

		// Décale l'image de la hauteur d'une ligne de texte
		try {
			// Moves the image down by one text size. Before API 11 a zero-length
			// TranslateAnimation with fillAfter holds the same offset.
			if (Build.VERSION.SDK_INT >= 11) {
				sub.setTranslationY(tvTextToFlow.getTextSize());
			} else {
				TranslateAnimation animation = new TranslateAnimation(0, 0,
						tvTextToFlow.getTextSize(), tvTextToFlow.getTextSize());
				animation.setFillAfter(true);
				animation.setDuration(0);
				sub.startAnimation(animation);
			}
		} catch (Exception e) {
			// Ignorer. Impossible à gérer proprement.
		}
		int subHeight = sub.getMeasuredHeight();
		// The indent is the image width plus half a text size as a gap, e.g. 100 + 32/2 = 116 px.
		int subWidth = (int) (sub.getMeasuredWidth() + tvTextToFlow
				.getTextSize() / 2);

		tvTextToFlow.measure(subWidth, subHeight);

		// The number of lines beside the image is the image height without top padding, divided by
		// the text size as a float, then rounded, e.g. (200 − 8) / 32 = 6.
		int lineCount = Math
				.round((subHeight - tvTextToFlow.getTotalPaddingTop())
						/ tvTextToFlow.getPaint().getTextSize());

		SpannableString ss = new SpannableString(text);

		// One span over the whole text sets the indent for its first lineCount lines.
		ss.setSpan(new MyLeadingMarginSpan2(lineCount, subWidth), 0, ss.length(), 0);

		tvTextToFlow.setText(ss);

		// used to remove addRule
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvTextToFlow.getLayoutParams();
		// getRules returns the params' own array, so clearing RIGHT_OF here detaches the text from
		// the image's right side and lets lines after the indented ones run under it.
		int[] rules = lp.getRules();
		rules[RelativeLayout.RIGHT_OF] = 0;
	}

	/**
	 * Indents the first `lines` lines by `margin` pixels and leaves later lines at 0.
	 * drawLeadingMargin is empty, so the margin stays blank space.
	 */
	public static class MyLeadingMarginSpan2 implements LeadingMarginSpan.LeadingMarginSpan2 {
		private int margin;
		private int lines;

		public MyLeadingMarginSpan2(int lines, int margin) {
			this.margin = margin;
			this.lines = lines;
		}

		@Override
		public int getLeadingMargin(boolean first) {
			if (first)
				return margin;
			return 0;
		}

		@Override
		public int getLeadingMarginLineCount() {
			return lines;
		}

		@Override
		public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
				int top, int baseline, int bottom, CharSequence text,
				int start, int end, boolean first, Layout layout) {
		}
	}

}
