package de.evmero.epaper;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.AppConfigObject;
import de.evmero.epaper.config.EPaperObject;

/**
 * The magazine rack: a grid of all ePaper covers, a tap opens the magazine view at that ePaper.
 */
public class KioskActivity extends FragmentActivity {

    /**
     * All ePapers of the config
     */
    EPaperObject[] ePapers;

    /**
     * The app config
     */
    AppConfigObject appConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kiosk);

        Intent intent = getIntent();
        ePapers = toEPapers(intent.getParcelableArrayExtra("ePapers"));
        appConfig = intent.getParcelableExtra("appConfig");

        GridView gridView = (GridView) findViewById(R.id.kiosk_grid);
        gridView.setAdapter(new EPaperGridAdapter(this, ePapers));
        gridView.setOnItemClickListener(new KioskItemClickListener(this));

        // Hint that the rack scrolls once it is laid out
        gridView.postDelayed(new KioskScrollTask(this, gridView), 1000L);
    }

    /**
     * Copy an ePaper array extra, which arrives as Parcelable[] after a parcel
     *
     * @param parcelables the extra
     * @return the ePapers
     */
    static EPaperObject[] toEPapers(Parcelable[] parcelables) {
        EPaperObject[] ePapers = new EPaperObject[parcelables.length];
        System.arraycopy(parcelables, 0, ePapers, 0, parcelables.length);
        return ePapers;
    }

    /**
     * Open the magazine view
     *
     * @param position the position of the ePaper to show
     */
    final void openMagazine(int position) {
        Intent intent = new Intent(this, MagazineActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("ePapers", ePapers);
        intent.putExtra("appConfig", appConfig);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_account) {
            // Without an activity the result holds the authenticator's intent
            AccountManager.get(this).addAccount(getString(R.string.account_type), "full_access", null, null, null,
                    new KioskAccountCallback(this), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
