/*
 * Renders a conversation's messages as chat bubbles and sends gang invitations from them. For each
 * row, getView reuses or inflates a view whose tag holds a ViewHolder, then fills in the date, the
 * sender and the message text with markup tags removed. It aligns the bubble right, with a "seen"
 * label, when the sender is the current player, and left otherwise. Rows with a recruit id above
 * zero show a button group: every row gets a profile button, and leaders and deputies also get an
 * invite button. The invite button runs a background POST that shows a progress dialog first and,
 * on failure, an error dialog, both using the shared context and pDialog fields.
 */
package com.dornezo.ui.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.compte.CompteActivity;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.typesCD.MessageCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends ArrayAdapter<MessageCd>
{	
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * The single progress dialog shared by showProcessDialog and unShowProcessDialog; each new
	 * invite replaces the reference, so only the latest dialog can be dismissed through it.
	 */
	private ProgressDialog pDialog;

	/**
	 * Both constructors call init, so inflater and context are set before getView or the invite
	 * task can use them.
	 */
	public MessageAdapter(Context context, int resource, int textViewResourceId, List<MessageCd> objects) 
	{
		super(context, resource, textViewResourceId, objects);
        init(context);
	}  
	
	public MessageAdapter(Context context, int resource)
	{
		super(context, resource);
	    init(context);
	}

    private void init(Context context)
    {
    	inflater = LayoutInflater.from(context);
    	this.context = context;
    }
	
	/**
	 * Adds items one at a time through add and ignores a null list.
	 */
	public void addAll(List<MessageCd> items) 
	{
		if (items != null)
		{
			for (MessageCd item : items) 
			{
		        add(item);
		    }
		}
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The item's fields are read without null checks, so the item at this position must be
		// non-null.
		final MessageCd message = getItem(position);
		
	    View myView = null;
	    // A recycled convertView was built by createView, so its tag already holds the ViewHolder
	    // cast below.
	    if (convertView == null)
	    {
            myView = createView(parent);
	    }
	    else
	    {
	        myView = convertView;
	    }
	
	    // Get the ViewHolder back to get fast UI access
	    ViewHolder holder = (ViewHolder) myView.getTag();
	    
	    holder.mDate.setText(""+message.getDate());
	    holder.mSender.setText(""+message.getPseudo());
	    String messageText = message.getMessage();
	    // Removes everything from '<' to the next '>', so "<b>hi</b> there" becomes "hi there"; a
	    // lone '<' with no closing '>' stays in the text.
	    messageText = messageText.replaceAll("<[^>]*>","");
	    holder.mMessage.setText(""+messageText);
	    
	    //multiligne
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
	    int width = display.getWidth();
	    // Caps the bubble text at three quarters of the display width, so a display 1080 pixels
	    // wide gives a limit of 810 before wrapping.
	    holder.mMessage.setMaxWidth((int)(0.75 * width));
	    
	    //Si c'est un joe
	    if(message.getIdPlayerARecruter() > 0)
	    	holder.buttonsjoe.setVisibility(View.VISIBLE);
	    else
	    	holder.buttonsjoe.setVisibility(View.GONE);
	    
	    // The invite listener is attached only for a leader or deputy; the recruit id goes in the
	    // tag so that the click handler reads this row's id even when the view is later reused for
	    // another row.
	    if(Player.getInstance().getIsLeader() || Player.getInstance().getIsAdjoint())
		{
	    	holder.invitfromjoe.setTag(message.getIdPlayerARecruter());
	    	holder.invitfromjoe.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					invitationDansGang((Integer)v.getTag());
				}
			});		
		}
	    
	    // The profile button carries the same recruit id, and the click passes it to
	    // CompteActivity as the string extra "id", so 42 becomes "42".
	    holder.voirprofil.setTag(message.getIdPlayerARecruter());
		holder.voirprofil.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context.getApplicationContext(),CompteActivity.class);
				intent.putExtra("id",""+v.getTag());
				context.startActivity(intent);  
			}
		});
	    
	    //alignement message vue ou non
	    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mLayout.getLayoutParams();
	    // A message counts as the player's own when its pseudo equals the current user name,
	    // ignoring case.
	    if (Player.getInstance().getUserName().compareToIgnoreCase(message.getPseudo()) == 0)
	    {
	    	if(message.getIsSee())
	    	{
	    		holder.mIsSee.setText(context.getString(R.string.vu));
	    		holder.mIsSee.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
	    		holder.mIsSee.setText("");
	    		holder.mIsSee.setVisibility(View.GONE);
	    	}
	    	// Each branch sets gravity, background and the seen label, so a recycled row never
	    	// keeps the previous message's alignment or label.
	    	params.gravity = Gravity.RIGHT;
	    	holder.mLayout.setBackgroundResource(R.drawable.comment1);
	    }
	    else
	    {
	        params.gravity = Gravity.LEFT;
	        holder.mLayout.setBackgroundResource(R.drawable.comment2);
	        holder.mIsSee.setText("");
	    	holder.mIsSee.setVisibility(View.GONE);
	    }
	
	    return myView;
	}
	
	/**
	 * Starts a new request task on each call; nothing stops two invitations from running at the
	 * same time.
	 */
	public void invitationDansGang(Integer playerId)
	{
		new JSONRequestInviteToGang().execute(playerId);
	}
	
   /**
    * The dialog is cancelable, so the user can close it with back, but that does not stop the
    * request already running.
    */
   private void showProcessDialog(String message)
    {
        if(this.context != null)
        {
            pDialog = new ProgressDialog(this.context);
            pDialog.setMessage(message);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show() ;
        }
    }

    /**
     * Dismisses only a dialog that exists and is still showing; any exception from dismiss is
     * swallowed so that a failed dismissal cannot interrupt the result handling.
     */
    private void unShowProcessDialog()
    {
        if(this.context != null)
        {
	        if(pDialog != null)
	        {
	            if(pDialog.isShowing())
	            {
	                try
	                {
	                    pDialog.dismiss() ;
	                }
	                catch (Exception e)
	                {
	                }
	            }
	        }
        }
    }

    private void onSucessAsyncTask()
    {
        if(this.context != null)
        {
            unShowProcessDialog();
        }
    }

    /**
     * Closes the progress dialog, then shows a generic error dialog that uses the same string for
     * its title and its message.
     */
    private void onNoSucessAsyncTask()
    {
        if(this.context != null)
        {
            unShowProcessDialog();
            ShowDialogClass.showDialogGen(this.context, this.context.getResources().getString(R.string.une_erreur_s_est_produite),this.context.getResources().getString(R.string.une_erreur_s_est_produite));
        }
    }
    
	/**
	 * Inflates with attachToRoot false so that the list attaches the row itself, then finds each
	 * child view once and stores the holder in the row's tag for reuse.
	 */
	private View createView(ViewGroup parent)
	{
		View myView = inflater.inflate(R.layout.listview_messages_thread, parent, false);
		// Now we can fill the layout with the right values
		ViewHolder holder = new ViewHolder();
		holder.mMessage = (TextView) myView.findViewById(R.id.message_content);
		holder.mSender = (TextView) myView.findViewById(R.id.message_sender);
		holder.mDate = (TextView) myView.findViewById(R.id.message_date);
		holder.mLayout = (LinearLayout) myView.findViewById(R.id.message_layout);
		holder.mIsSee = (TextView) myView.findViewById(R.id.message_sender_see);
		holder.buttonsjoe = (RelativeLayout) myView.findViewById(R.id.buttonsjoe);
		holder.invitfromjoe = (Button) myView.findViewById(R.id.invitfromjoe);
		holder.voirprofil = (Button) myView.findViewById(R.id.voirprofil);
		
		myView.setTag(holder);
		return myView;
	}
	
    private static class ViewHolder 
	{
	    public TextView mMessage;
	    public TextView mSender;
	    public TextView mDate;
	    public TextView mIsSee;
	    public LinearLayout mLayout;
	    public RelativeLayout buttonsjoe;
	    public Button invitfromjoe;
	    public Button voirprofil;
	}

    /**
     * Returns three outcomes: true when the reply's "error" object has no "type", false when it
     * has one, and null when there is no context, no reply, or the reply cannot be read.
     */
    private class JSONRequestInviteToGang extends AsyncTask<Integer, String, Boolean>
    {
         @Override
         protected Boolean doInBackground(Integer... args)
         {
             Integer playerId =    args[0];
             
             JSONObject json = null;
             List<NameValuePair> params = new ArrayList<NameValuePair>();
             params.add(new BasicNameValuePair("playerId", playerId+""));

             if(context != null)
             {
                 JSONParser jsonParser = new JSONParser(context);
                 String POST = "POST";
                 String typeUrl = "gangs/self/invitePlayer";
                 // Sends playerId as a form parameter to the "gangs/self/invitePlayer" endpoint.
                 json = jsonParser.makeHttpRequest(POST, params, typeUrl);
             }

             if(json != null)
             {
                 try
                 {
                     // getJSONObject throws when "error" is missing or is not an object, and that
                     // case returns null; for example {"error":{}} gives true and
                     // {"error":{"type":"x"}} gives false.
                     JSONObject errorJsonO =json.getJSONObject("error");
                     if(!errorJsonO.has("type"))
                     {
                         return true;
                     }
                     else
                     {
                         return false;
                     }
                 }
                 catch(JSONException e)
                 {
                     e.printStackTrace();
                     return null;
                 }
             }
             else
             {
                 return null;
             }
         }

         @Override
         protected void onPreExecute() 
         {
             super.onPreExecute();
             // Runs on the UI thread before doInBackground, so the dialog is on screen while the
             // request runs.
             showProcessDialog(context.getResources().getString(R.string.envoi_en_cours));
         }
            
         @Override
         protected void onPostExecute(Boolean result)
         {
             super.onPostExecute(result);
             // a null result means the request failed
             if(result != null && result)
             {
                 onSucessAsyncTask();
             }
             else
             {
                 onNoSucessAsyncTask();
             }
         }
    }
}
