package aat.pl.nms.ConfigurationActivity;

import aat.pl.nms.AppConfigurationFragment;
import aat.pl.nms.R;
import aat.pl.nms.Root;
import aat.pl.nms.ServerConfigurationFragment;
import aat.pl.nms.ViewConfigurationFragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Settings screen: a pager with the Application, Servers and Views pages. Started with the extra
 * "runWizard" true it runs in wizard mode and opens on the Servers page; the mode stays on until
 * cancelWizardMode is called.
 */
public class ConfigurationActivity extends FragmentActivity {

    static final int PAGE_SERVERS = 1;

    private static boolean wizardMode = false;

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    public static boolean isWizardMode() {
        return wizardMode;
    }

    public static void cancelWizardMode() {
        wizardMode = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, because restored pages attach there and the Servers page
        // asks for the wizard mode when it attaches. A recreated activity keeps the current mode.
        if (savedInstanceState == null) {
            wizardMode = getIntent().getBooleanExtra("runWizard", false);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        if (savedInstanceState == null && wizardMode) {
            mViewPager.setCurrentItem(PAGE_SERVERS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Root.setAppplicationVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must follow super.onPause so Root sees the app as hidden.
        Root.setAppplicationVisible(false);
    }

    /**
     * Pages of the settings screen: 0 Application, 1 Servers, 2 Views.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final Context context;

        public SectionsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new AppConfigurationFragment();
                case 1:
                    return new ServerConfigurationFragment();
                default:
                    return new ViewConfigurationFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getString(R.string.application);
                case 1:
                    return context.getString(R.string.servers);
                case 2:
                    return context.getString(R.string.views);
            }
            return null;
        }
    }
}
