/*
 * Lays out first-run category tiles as a fixed grid of equal cells centered in the view. The
 * constructor picks rows and columns from the screen configuration and builds the shared dim
 * filter. addCategoryTile inflates one tile per section, and updateTileAppearance styles it as
 * selected or not and loads its image. onMeasure gives every child the same exact size and stores
 * the tile margin, which onLayout then uses to place children row by row, so a measure pass must
 * come before layout.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.app.R;

import flipboard.gui.FLStaticTextView;
import flipboard.model.FirstRunSection;
import flipboard.util.ImageManager;

public class SelectCategoriesGrid extends ViewGroup {
    private int rowCount;
    private int columnCount;
    private int tileMargin;
    private boolean compactLayout;
    /**
     * Shared by all instances and replaced by each constructor; the static updateTileAppearance
     * reads it, so a grid must have been built before any tile is dimmed.
     */
    private static ColorMatrixColorFilter dimmedFilter;

    public SelectCategoriesGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Grayscale, semi-transparent filter for unselected tiles
        ColorMatrix filterMatrix = new ColorMatrix();
        filterMatrix.setSaturation(0);
        ColorMatrix darkenMatrix = new ColorMatrix();
        // Saturation 0 turns the image gray, then the post-concatenated scale keeps red, green and
        // blue and cuts alpha to 40 percent.
        darkenMatrix.setScale(1, 1, 1, .4f);
        filterMatrix.postConcat(darkenMatrix);
        dimmedFilter = new ColorMatrixColorFilter(filterMatrix);
        compactLayout = false;
        // Screens under 600dp at their smallest width get 6 rows by 3 columns and hide the
        // checkmark overlay; larger screens get 3 by 6 in landscape and 5 by 4 otherwise, so 18,
        // 18 or 20 cells.
        if (context.getResources().getConfiguration().smallestScreenWidthDp < 600) {
            rowCount = 6;
            columnCount = 3;
            compactLayout = true;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rowCount = 3;
            columnCount = 6;
        } else {
            this.rowCount = 5;
            this.columnCount = 4;
        }
    }

    /**
     * Tiles fill cells in the order they are added; the section is stored as the tile's tag, and
     * the given listener receives the tile view on click.
     */
    public void addCategoryTile(FirstRunSection category, boolean isSelected, OnClickListener listener) {
        View categoryTile = ViewGroup.inflate(getContext(), R.layout.first_run_category_tile, null);
        categoryTile.setTag(category);
        categoryTile.setOnClickListener(listener);

        // Derives a missing selected image name from the mask name, e.g. "news-mask.png" becomes
        // "news-active.png"; this writes back into the section object itself.
        if (category.selectedImageName == null && category.maskImageName != null) {
            category.selectedImageName = category.maskImageName.replace("mask", "active");
        }

        FLStaticTextView textTextView = (FLStaticTextView) categoryTile.findViewById(R.id.first_run_tile_title);
        textTextView.setText(category.title);

        addView(categoryTile);
        // In the compact layout the overlay is hidden, so the checkmark set later is never seen.
        if (compactLayout) {
            ImageView overlay = (ImageView) categoryTile.findViewById(R.id.first_run_tile_overlay);
            overlay.setVisibility(View.GONE);
        }
        updateTileAppearance(getContext(), categoryTile, textTextView, category, isSelected);
    }

    /**
     * Selected tiles get the checkmark, white text, an unfiltered image and the plain top
     * gradient; unselected ones lose the checkmark and get black text, the dim filter and the
     * white gradient. Image, filter and gradient are only touched when the section has a selected
     * image name.
     */
    public static void updateTileAppearance(Context context, View categoryTile, FLStaticTextView textTextView, FirstRunSection category, boolean isSelected) {
        ImageView overlay = (ImageView) categoryTile.findViewById(R.id.first_run_tile_overlay);
        if (isSelected) {
            overlay.setImageResource(R.drawable.cat_checkmark);
            textTextView.setTextColor(ContextCompat.getColor(context, R.color.text_white));
        } else {
            overlay.setImageDrawable(null);
            textTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        ImageView tileImage = (ImageView) categoryTile.findViewById(R.id.first_run_tile_image);
        // Dashes become underscores and the last four characters are dropped, e.g.
        // "news-active.png" gives "news_active"; the length is taken before the replacement, which
        // is the same since each swap keeps the length.
        String selectedImageName = (category.selectedImageName == null) ? null :
                category.selectedImageName.replaceAll("-", "_").substring(0, category.selectedImageName.length() - 4);


        if (selectedImageName != null) {
            View gradient = categoryTile.findViewById(R.id.tile_gradient);
            if (isSelected) {
                tileImage.setColorFilter(null);
                gradient.setBackgroundResource(R.drawable.gradient_top_half);
            } else {
                tileImage.setColorFilter(dimmedFilter);
                gradient.setBackgroundResource(R.drawable.gradient_top_half_white);
            }
            // The image is fetched as WebP from a fixed CDN base path, with a medium gray
            // placeholder until it arrives.
            ImageManager.createLoader(context)
                    .placeholder(R.color.gray_medium)
                    .load("https://cdn.flipboard.com/android_assets/" + selectedImageName + ".webp")
                    .into(tileImage);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Each gap is half the space the full grid leaves over, which centers the grid; e.g. width
        // 1081, 3 columns and margin 12 give tiles of 352 and hGap (1081 - 1056 - 24) / 2 = 0.
        int hGap = (r - l - columnCount * getChildAt(0).getMeasuredWidth() - (columnCount - 1) * tileMargin) / 2;
        int vGap = (b - t - rowCount * getChildAt(0).getMeasuredHeight() - (rowCount - 1) * tileMargin) / 2;

        for (int i = 0; i < count; i++) {
            // Child i goes to row i / columnCount and column i % columnCount; with 3 columns,
            // child 4 lands in row 1, column 1.
            int row = i / columnCount;
            int col = i % columnCount;
            int left = col * (getChildAt(i).getMeasuredWidth() + tileMargin) + hGap;
            int top = row * (getChildAt(i).getMeasuredHeight() + tileMargin) + vGap;
            int right = left + getChildAt(i).getMeasuredWidth();
            int bottom = top + getChildAt(i).getMeasuredHeight();
            getChildAt(i).layout(left, top, right, bottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        tileMargin = getResources().getDimensionPixelSize(R.dimen.category_chooser_tile_margin);
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);
        int tileCount = getChildCount();

        // Each cell gets an equal share of the size left after the gaps between cells, e.g. (1080
        // - 2 * 12) / 3 = 352; any remainder from integer division is split by onLayout as edge
        // gaps.
        int tileWidth = (totalWidth - (columnCount - 1) * tileMargin) / columnCount;
        int tileHeight = (totalHeight - (rowCount - 1) * tileMargin) / rowCount;
        int tilewWidthMeasureSpec = MeasureSpec.makeMeasureSpec(tileWidth, MeasureSpec.EXACTLY);
        int tileHeightMeasureSpec = MeasureSpec.makeMeasureSpec(tileHeight, MeasureSpec.EXACTLY);

        for (int i = 0; i < tileCount; i++) {
            // Every child is measured exactly at the cell size, whatever its own layout params
            // say.
            getChildAt(i).measure(tilewWidthMeasureSpec, tileHeightMeasureSpec);
        }
    }

}
