package de.evmero.epaper;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import de.fahrradnews.magazin.R;
import de.evmero.epaper.config.EPaperObject;
import de.evmero.epaper.config.cache.CoverFetcher;

/**
 * Shows the cover of one ePaper.
 */
public class MagazineDetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_magazine_detail);

        EPaperObject ePaper = getIntent().getParcelableExtra("ePaper");
        ImageView imageView = (ImageView) findViewById(R.id.magazine_detail_cover);

        // Decode the cached cover off the UI thread
        new Thread(new CoverBitmapLoader(this, new CoverFetcher(ePaper, getFilesDir()), imageView)).start();
    }
}
