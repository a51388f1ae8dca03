/*
 * Shows invitation and request rows whose layout, fields and icon click target depend on the
 * EnumInvitation kind given at construction. createView inflates one of four layouts according to
 * monEnum and stores the views it finds in a ViewHolder tag; getView reads that holder back, so a
 * recycled row only holds the views that match the monEnum value in force when it was inflated.
 * Gang rows read colors, emblem and level from SquareSQL's gang data and look up a city name with
 * Geocoder. Tapping the icon opens either the gang screen or the player's account screen.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dornezo.compte.CompteActivity;
import com.dornezo.enums.EnumInvitation;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.gang.OneGangSherlockActivity;
import com.dornezo.typesCD.DemandeCd;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class DemandeCdAdapter extends ArrayAdapter<DemandeCd> {
	private LayoutInflater inflater;
	/**
	 * Read by both createView and getView; rows that already exist keep the layout chosen from the
	 * value at the time they were inflated.
	 */
	public EnumInvitation monEnum ;
	private Context context;
	public DemandeCdAdapter (Context context, int resource,EnumInvitation enumT)
	{
		super(context, resource);
		inflater = LayoutInflater.from(context);
		this.monEnum = enumT;
		this.context = context;
	}

	public void addAll (List<DemandeCd> items)
	{
		if (items != null)
			for (DemandeCd chk : items)
				add(chk);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DemandeCd demande = getItem(position);

		View view;
		if (convertView == null) {
			view = createView(parent);
		}else {
			view = convertView;
		}
			ViewHolder holder = (ViewHolder)view.getTag();
			// Description is set for every kind; the branches below add fields that depend on the
			// kind.
			holder.Description.setText(demande.getPlayerText());
			
			// GangTV, LocationTV, pointsTV and ConnexionTv are only looked up for this kind; for
			// the other kinds they stay null.
			if(monEnum == EnumInvitation.DemandeGangRefuser) {
				// The label's < and > become HTML entities, so Html.fromHtml shows them as text
				// instead of reading them as tags.
				holder.GangTV.setText(Html.fromHtml("<u>" + context.getString(R.string.gang).replaceAll("<", "&#60;").replaceAll(">", "&#62;") + " :</u> " + demande.getGangText()));
				if (holder.pointsTV != null)
					holder.pointsTV.setText(Html.fromHtml("<u>" + getContext().getString(R.string.nombre_de_points_) + "</u> " + demande.getPoints()));


				Geocoder geocoder = new Geocoder(context, Locale.getDefault());

				// This default stays when the lookup throws an IOException or returns no address.
				String loc = "Inconue";
				try {
					List<Address> cityList = null;
					// Coordinates are stored as whole millionths of a degree, so 48856613 becomes
					// 48.856613; only the first matching address is requested.
					cityList = geocoder.getFromLocation((demande.getLat()/1e6),(demande.getLong()/1e6), 1);

					if (cityList.size() > 0) {
						Address city = cityList.get(0);
						loc = city.getLocality();

					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (holder.LocationTV != null)
					holder.LocationTV.setText(Html.fromHtml("<u>" + getContext().getString(R.string.localisation_) + "</u> " + loc));

				
				// The gang is looked up by id; when it is not found, the icon gets fixed fallback
				// values instead.
				GangCdV2 gang = SquareSQL.getInstance().getGang(context, demande.getGangId());
				if(gang != null){
					try{
						String borderColor = gang.getAreaBorderColor();
						// Color.parseColor needs a leading '#', so a stored FF0000 becomes
						// #FF0000; a value it still cannot parse throws, and the catch below logs
						// it.
						if(!borderColor.contains("#")) {
							borderColor = "#" + borderColor;
						}
						String backgroundColor = gang.getAreaBackgroundColor();
						if(!backgroundColor.contains("#")) {
							backgroundColor = "#" + backgroundColor;
						}
						holder.icone.setGangDataFromData(gang.getEmblemNumber(), Color.parseColor(borderColor), Color.parseColor(backgroundColor), gang.getLevel());
					}catch (Exception e){
						e.printStackTrace();
					}

				} else {
					try {
						holder.icone.setGangDataFromData(1, 1, 10, -1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (holder.ConnexionTv != null)
				holder.ConnexionTv.setText(Html.fromHtml("<u>"+getContext().getString(R.string.derni_re_connexion_)+"</u> "+demande.getDate()));
			}
			// This check is separate from the one above, so its else branch runs for every kind
			// except DemandeJoueurAccepter, DemandeGangRefuser included, and sets the pseudo text
			// and the account click for those rows.
			if(monEnum ==EnumInvitation.DemandeJoueurAccepter) {
				holder.Pseudo.setText(Html.fromHtml("<u>"+context.getString(R.string.gang).replaceAll("<", "&#60;").replaceAll(">", "&#62;")+":</u> "+demande.getPlayerPseudo().replaceAll("<", "&#60;").replaceAll(">", "&#62;")) );

				final GangCdV2 gang = SquareSQL.getInstance().getGang(context, demande.getGangId());
				if (gang != null) {
					try{
					String borderColor = gang.getAreaBorderColor();
					if(!borderColor.contains("#")) {
						borderColor = "#" + borderColor;
					}
					String backgroundColor = gang.getAreaBackgroundColor();
					if(!backgroundColor.contains("#")) {
						backgroundColor = "#" + backgroundColor;
					}
					holder.icone.setGangDataFromData(gang.getEmblemNumber(), Color.parseColor(borderColor), Color.parseColor(backgroundColor), gang.getLevel());
						// The listener is attached only if the icon data above was set without an
						// exception; it opens the gang screen with the gang id passed as a string
						// extra.
						holder.icone.setOnClickListener(new View.OnClickListener() {


							@Override
							public void onClick(View view) {
								Log.e("CLickHuahai", "1");
									Intent intent = new Intent(context, OneGangSherlockActivity.class);
									intent.putExtra(OneGangActivity.EXTRA_GANG_ID, "" + gang.getIdAreaGang());
								context.startActivity(intent);
							}
						});
					} catch (Exception e){
						e.printStackTrace();
					}
				} else {
					// Clears any listener a recycled row kept, so a row whose gang is not found
					// does not open another row's gang.
					holder.icone.setOnClickListener(null);
					try{
						holder.icone.setGangDataFromData(1,1,10,-1);
					} catch (Exception e){
						e.printStackTrace();
					}
				}
				if (holder.ConnexionTv != null)
					holder.ConnexionTv.setText(Html.fromHtml("<u>" + getContext().getString(R.string.derni_re_connexion_) + "</u> " + demande.getDate()));
			}else{
				holder.Pseudo.setText(Html.fromHtml("<u>"+context.getString(R.string.pseudo).replaceAll("<", "&#60;").replaceAll(">", "&#62;")+"</u> "+demande.getPlayerPseudo().replaceAll("<", "&#60;").replaceAll(">", "&#62;")));
				// icone is null when the inflated layout has no MygangDisplayPreview view, or when
				// the cast in createView failed.
				if (holder.icone != null ) {
					holder.icone.setOnClickListener(new View.OnClickListener() {


						@Override
						public void onClick(View view) {
							Log.e("CLickHuahai", "2  "+demande.getPlayerID() );
								Intent intent = new Intent(context, CompteActivity.class);
								intent.putExtra("id", ""+demande.getPlayerID());
								// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context
								// is not an Activity.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
						}
					});
				}
			}

			Log.e("CheckWhatEnum", " l  "+ monEnum);

		return view;
	}

	private View createView(ViewGroup parent)
	{
		View v= null;



		// DemandeJoueurAccepter and DemandeJoueurRefuser share the gang requests layout; any kind
		// not named here, DemandeGangRefuser included, falls through to
		// list_view_players_gang_request.
		if(monEnum ==EnumInvitation.DemandeJoueurAnnuler) {
			v = inflater.inflate(R.layout.listview_annuler_demande, parent, false);
		}else if(monEnum ==EnumInvitation.DemandeGangAnnuler)
		{
			v = inflater.inflate(R.layout.listview_annuler_proposition,parent, false);
		}else if(monEnum ==EnumInvitation.DemandeJoueurAccepter || monEnum ==EnumInvitation.DemandeJoueurRefuser )
		{
			v= inflater.inflate(R.layout.listview_gang_requests,parent, false);
		}else
			v = inflater.inflate(R.layout.list_view_players_gang_request,parent, false);


		final View view = v;
		final ViewHolder holder = new ViewHolder();

		holder.Description =(TextView) view.findViewById(R.id.textViewDescription);
		holder.Pseudo =(TextView) view.findViewById(R.id.textViewPseudo);
		
		if(monEnum == EnumInvitation.DemandeGangRefuser)
		{
			holder.GangTV =(TextView) view.findViewById(R.id.textViewGang);
			holder.LocationTV =(TextView) view.findViewById(R.id.textViewLocalisation);
			holder.pointsTV =(TextView) view.findViewById(R.id.textViewPoints);
			holder.icone = (IconeGangImageView)view.findViewById(R.id.MygangDisplayPreview);
			holder.ConnexionTv =(TextView) view.findViewById(R.id.textViewConnection);
		} else if(monEnum == EnumInvitation.DemandeJoueurAccepter ){
			holder.icone = (IconeGangImageView)view.findViewById(R.id.MygangDisplayPreview);

		} else {
			// If the view with that id is of another type, the cast throws; the exception is
			// logged and icone stays null.
			try {
				holder.icone = (IconeGangImageView) view.findViewById(R.id.MygangDisplayPreview);
			} catch (Exception e ){
				e.printStackTrace();
			}

		}

		view.setTag(holder);
		
		return view;
	}

	private static class ViewHolder
	{
		public TextView Pseudo;
		public TextView GangTV = null;
		public TextView Description;
		public TextView LocationTV = null;
		public TextView pointsTV = null;
		public IconeGangImageView icone;
		public TextView ConnexionTv = null;
	}

	public interface CandidatureInterface {
		void refresh(EnumInvitation invit);
	}
}
