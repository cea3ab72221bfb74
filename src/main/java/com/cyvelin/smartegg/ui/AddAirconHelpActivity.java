/*
 * Offers three ways to add an air-conditioner remote: pick from a brand list, pair by matching, or
 * learn codes from a physical remote. onCreate sets up the layout and calls initView, which
 * connects all three rows to one shared click listener and hides the learning row unless the
 * active device allows it. Each click sets the global RunConstant mode flags (isMatchMode,
 * isAirStudyMode) before starting the next screen, so that screen sees the mode chosen here.
 * Anonymous users, whose stored user id is "0", are capped on how many remotes they may add.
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

public class AddAirconHelpActivity extends BaseActivity
{
    /**
     * Static handle to the most recently created screen, assigned in initView rather than
     * onCreate.
     */
    public static AddAirconHelpActivity instance = null;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        this.setContentView( R.layout.add_aircon_help );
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
        layout_study.setOnClickListener( listener );

        // The learning row shows only when the service exists and its active device is either not
        // public or owned by RunConstant.user_id. With no service instance it is removed with
        // GONE, so it takes no layout space.
        if ( ( AIBLEService.instance != null && !AIBLEService.instance.isActiveDevicePublic() ) ||
                ( AIBLEService.instance != null && AIBLEService.instance.getDeviceOwner().equals( RunConstant.user_id ) ) )
        {
            layout_study.setVisibility( View.VISIBLE );
        } else
        {
            layout_study.setVisibility( View.GONE );
        }
    }

    /**
     * One listener serves all three rows and branches on the clicked view's id.
     */
    public View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            Intent intent;
            switch ( v.getId() )
            {

                case R.id.layout_label:
                    // Both flags are cleared before the quota check, so even a refused tap leaves
                    // plain brand-list mode set.
                    RunConstant.isMatchMode = false;
                    RunConstant.isAirStudyMode = false;
                    // Anonymous quota: refused at 6 or more added remotes, or when adds plus
                    // deletes reach 10, so deleting never frees a slot. For example, 4 added and 6
                    // deleted gives 10 and is refused. Signed-in users skip both checks.
                    if ( LocalConstant.getInstance( AddAirconHelpActivity.this ).getUserId().equals( "0" ) )
                    {
                        int deleteNumber = LocalConstant.getInstance( getApplicationContext() ).getDeleteNumber();
                        int addNumber = LocalConstant.getInstance( AddAirconHelpActivity.this ).getAddNumber();
                        if ( LocalConstant.getInstance( AddAirconHelpActivity.this ).getAddNumber() >= 6 )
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
                    // Label and pair open the same brand-list screen; only the isMatchMode flag
                    // tells them apart.
                    intent = new Intent( AddAirconHelpActivity.this, BrandListActivity.class );
                    startActivity( intent );
                    break;

                case R.id.layout_pair:
                    RunConstant.isAirStudyMode = false;
                    if ( LocalConstant.getInstance( AddAirconHelpActivity.this ).getUserId().equals( "0" ) )
                    {
                        int deleteNumber = LocalConstant.getInstance( getApplicationContext() ).getDeleteNumber();
                        int addNumber = LocalConstant.getInstance( AddAirconHelpActivity.this ).getAddNumber();
                        if ( LocalConstant.getInstance( AddAirconHelpActivity.this ).getAddNumber() >= 6 )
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
                    // Match mode is set only after the quota checks pass, so a refused tap leaves
                    // isMatchMode as it was.
                    RunConstant.isMatchMode = true;
                    intent = new Intent( AddAirconHelpActivity.this, BrandListActivity.class );
                    startActivity( intent );
                    break;

                case R.id.layout_study:
                    RunConstant.isMatchMode = false;
                    AIBLEService activeDevice = AIBLEService.instance;
                    // On a public device only its owner may learn; other users return here with no
                    // message. This check uses RunConstant.isPublic at click time, not the service
                    // flag that initView used.
                    if ( RunConstant.isPublic() && !activeDevice.getDeviceOwner().equals( RunConstant.user_id ) )
                    {
                        return;
                    }
                    // Study mode is switched on only for category 4. For other categories the flag
                    // keeps its earlier value.
                    if ( RunConstant.category_id == 4 )
                    {
                        RunConstant.isAirStudyMode = true;
                    }


                    // While the stored first-study flag is true, the user sees the help screen
                    // before the learning screen.
                    boolean isFirstStudy = LocalConstant.getInstance( getApplicationContext() ).getFirstStudy();
                    if ( isFirstStudy )
                    {
                        intent = new Intent( AddAirconHelpActivity.this, StudyRemoterHelpActivity.class );
                    } else
                    {
                        intent = new Intent( AddAirconHelpActivity.this, StudyRemoterActivity.class );
                    }
                    startActivity( intent );
                    break;
            }
        }
    };
}
