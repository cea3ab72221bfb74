/*
 * Offers the same three ways to add a remote as the air-conditioner screen: brand list, pair by
 * matching, or learn from a physical remote. initView connects every row to one shared listener
 * and shows the learning row only when the active device permits it. Clicks set the global
 * RunConstant mode flags before the next screen starts. Unlike the air-conditioner version, the
 * learning row and its separator are hidden with INVISIBLE, which keeps their space. Learning also
 * always opens StudyRemoterActivity directly, with no first-time help screen.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.aicotech.aicoupdate.R;

public class AddRemoterHelpActivity extends BaseActivity
{
    /**
     * Static handle to the most recently created screen, assigned in initView.
     */
    public static AddRemoterHelpActivity instance = null;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        this.setContentView( R.layout.add_remoter_help );
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
        this.initView();
        this.setBack();
    }

    public void initView()
    {
        instance = this;
        RelativeLayout layout_label = (RelativeLayout)findViewById( R.id.layout_label );
        layout_label.setOnClickListener( listener );
        RelativeLayout layout_pair = (RelativeLayout)findViewById( R.id.layout_pair );
        layout_pair.setOnClickListener( listener );
        RelativeLayout layout_study = (RelativeLayout)findViewById( R.id.layout_study );
        // Separator line that is shown and hidden together with the learning row.
        View view_line = findViewById( R.id.view_line );
        layout_study.setOnClickListener( listener );

        // The row is visible when the service exists and its active device is either not public or
        // owned by RunConstant.user_id. Otherwise the row and line become INVISIBLE, so the rows
        // around them keep their positions.
        if ( ( AIBLEService.instance != null && !AIBLEService.instance.isActiveDevicePublic() ) ||
                ( AIBLEService.instance != null && AIBLEService.instance.getDeviceOwner().equals( RunConstant.user_id ) ) )
        {
            layout_study.setVisibility( View.VISIBLE );
            view_line.setVisibility( View.VISIBLE );
        } else
        {
            layout_study.setVisibility( View.INVISIBLE );
            view_line.setVisibility( View.INVISIBLE );
        }
    }

    public View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            Intent intent;
            switch ( v.getId() )
            {

                case R.id.layout_label:
                    // Both flags are reset before the quota check, so a refused tap still leaves
                    // brand-list mode in place.
                    RunConstant.isMatchMode = false;
                    RunConstant.isAirStudyMode = false;
                    // Anonymous users (id "0") are refused at 6 adds, or when adds plus deletes
                    // total 10. For example, 3 added and 7 deleted is refused, even though only 3
                    // exist.
                    if ( LocalConstant.getInstance( AddRemoterHelpActivity.this ).getUserId().equals( "0" ) )
                    {
                        int deleteNumber = LocalConstant.getInstance( getApplicationContext() ).getDeleteNumber();
                        int addNumber = LocalConstant.getInstance( AddRemoterHelpActivity.this ).getAddNumber();
                        if ( LocalConstant.getInstance( AddRemoterHelpActivity.this ).getAddNumber() >= 6 )
                        {
                            showMessageShort( R.string.KeyAnonymousUserRemoteCountsReachLimits );
                            return;
                        } else
                        {
                            if ( addNumber + deleteNumber >= 10 )
                            {
                                showMessageShort( R.string.KeyAnonymousUserRemoteCountsReachLimits );
                                return;
                            }
                        }
                    }
                    // Label and pair both open the brand list; isMatchMode is the only difference
                    // between them.
                    intent = new Intent( AddRemoterHelpActivity.this, BrandListActivity.class );
                    startActivity( intent );
                    break;

                case R.id.layout_pair:
                    // Study mode is cleared before the checks, but match mode is turned on only
                    // once the quota passes.
                    RunConstant.isAirStudyMode = false;
                    if ( LocalConstant.getInstance( AddRemoterHelpActivity.this ).getUserId().equals( "0" ) )
                    {
                        int deleteNumber = LocalConstant.getInstance( getApplicationContext() ).getDeleteNumber();
                        int addNumber = LocalConstant.getInstance( AddRemoterHelpActivity.this ).getAddNumber();
                        if ( LocalConstant.getInstance( AddRemoterHelpActivity.this ).getAddNumber() >= 6 )
                        {
                            showMessageShort( R.string.KeyAnonymousUserRemoteCountsReachLimits );
                            return;
                        } else
                        {
                            if ( addNumber + deleteNumber >= 10 )
                            {
                                showMessageShort( R.string.KeyAnonymousUserRemoteCountsReachLimits );
                                return;
                            }
                        }
                    }
                    RunConstant.isMatchMode = true;
                    intent = new Intent( AddRemoterHelpActivity.this, BrandListActivity.class );
                    startActivity( intent );
                    break;

                case R.id.layout_study:
                    RunConstant.isMatchMode = false;
                    AIBLEService activeDevice = AIBLEService.instance;
                    // Public devices accept learning only from their owner. Anyone else's tap ends
                    // here silently.
                    if ( RunConstant.isPublic() && !activeDevice.getDeviceOwner().equals( RunConstant.user_id ) )
                    {
                        return;
                    }
                    // Only category 4 turns study mode on. Otherwise it is turned off here.
                    RunConstant.isAirStudyMode = false;
                    if ( RunConstant.category_id == 4 )
                    {
                        RunConstant.isAirStudyMode = true;
                    }
                    // Unlike the air-conditioner screen, there is no first-study help detour.
                    intent = new Intent( AddRemoterHelpActivity.this, StudyRemoterActivity.class );
                    startActivity( intent );
                    break;


            }
        }
    };
}
