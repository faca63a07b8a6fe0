/*
 * RecyclerView adapter for a horizontal carousel of photo items and setting items, sized from the
 * carousel's measured width. The first onCreateViewHolder call measures the parent once and
 * derives the item width, height and spacing. onBindViewHolder then uses those values for margins
 * and sizes, so holders must be created before binding gives sensible layout. A scroll listener
 * and the carousel's draw callback both call updateVisibleItems so that each visible holder
 * refreshes its scroll-dependent state; the draw path does this only while a scroll is under way.
 * Photo rows read and decode their image bytes from the TransferPayloadStorage on every bind.
 */
package ui.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.model.GalleryItem;

import app.camera3.TransferImageMetadataContainer;
import app.camera3.TransferPayloadContainer;

import app.layout.DimensionConverter;

import transfer.TransferPayloadStorage;

import com.jallalio.unleashed.R;
import com.jallalio.unleashed.presentation.ui.customViews.SmoothRecyclerView;

import ui.holders.ControlViewHolder;
import ui.holders.PhotoViewHolder;

import app.logging.Logger;

import java.util.List;

public class CarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final TransferPayloadStorage imageRepository;
    private List<GalleryItem> items;
    private final ItemClickListener itemClickListener;
    private final ControlViewHolder.ControlCallback controlCallback;
    private final DimensionConverter dimensionConverter;

    /**
     * Written by the scroll listener and read by the draw callback, which skips holder updates
     * while the carousel is idle.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private final float minSpacing;
    private final float sideItemWidth;

    // Calculated dimensions
    private int windowWidth = 0;
    /**
     * The room left for the centred item after one spacing and one side strip are removed on each
     * side; set in measureWindow.
     */
    private int itemWidth;
    private int itemHeight;
    private int itemSpacing;
    /**
     * Holds sideItemWidth converted to pixels by measureWindow, and is subtracted once for each
     * side from the window width.
     */
    private int sideItemCount;
    private int sideMargin;

    public CarouselAdapter(
            final List<GalleryItem> items,
            final SmoothRecyclerView carousel,
            final ControlViewHolder.ControlCallback controlCallback,
            final ItemClickListener itemClickListener,
            final DimensionConverter dimensionConverter,
            final TransferPayloadStorage imageRepository,
            final float minSpacing,
            final float sideItemWidth) {
        this.items = items;
        this.controlCallback = controlCallback;
        this.itemClickListener = itemClickListener;
        this.minSpacing = minSpacing;
        this.sideItemWidth = sideItemWidth;
        this.dimensionConverter = dimensionConverter;
        this.imageRepository = imageRepository;

        // Every scroll event moves item positions, so each one refreshes the holders that are on
        // screen.
        carousel.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateVisibleItems(recyclerView);
            }
        });
        // While a drag or fling is in progress, holders are also refreshed on each drawOverlay
        // call, not only on scroll events.
        carousel.setOnDrawCallback(new SmoothRecyclerView.OnDrawCallback() {
            @Override
            public void drawOverlay(Canvas canvas) {
                if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    updateVisibleItems(carousel);
                }
            }
        });
    }

    private void measureWindow(final View gallery) {
        // Takes effect only once, since calls after windowWidth becomes non-zero are ignored. If
        // the parent still reports zero width, measuring is tried again at the next holder
        // creation.
        if (windowWidth == 0 && gallery != null) {
            // Initialize dimensions only once
            windowWidth = gallery.getWidth();
            sideItemCount = dimensionConverter.toPixels(this.sideItemWidth);
            // Half of minSpacing goes on each side of an item, so two neighbours end up minSpacing
            // pixels apart.
            itemSpacing = dimensionConverter.toPixels(minSpacing / 2);
            itemHeight = (int)(gallery.getHeight() * 1f);
            // Example: a 1080 px window with itemSpacing 10 and a side width of 60 px gives 1080 -
            // (10 + 60) * 2 = 940 px.
            itemWidth = windowWidth - ((itemSpacing + sideItemCount) * 2);
            sideMargin = dimensionConverter.toPixels(4f);
            Logger.debug(
                    "onCreateViewHolder window WxH %dx%d sideItemsVisible %d itemMinSpacing %d itemMaxWidth %d itemMaxHeight %d",
                    windowWidth, gallery.getHeight(), sideItemCount, itemSpacing, itemWidth, itemHeight);
        }
    }

    public void updateVisibleItems(RecyclerView carousel) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) carousel.getLayoutManager();
        // Skipped until measureWindow has set windowWidth, that is, until the first holder has
        // been created with a parent of non-zero width.
        if (layoutManager != null && windowWidth != 0) {
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();

            // NO_POSITION comes back when no child is laid out, for example when the list is
            // empty.
            if (firstPosition == RecyclerView.NO_POSITION || lastPosition == RecyclerView.NO_POSITION) {
                Logger.warn("onScrolled firstPosition %d lastPosition %d", firstPosition, lastPosition);
                return;
            }

            for (int pos = firstPosition; pos <= lastPosition; pos++) {
                final View child = layoutManager.findViewByPosition(pos);
                // A position inside the visible range can still lack a view; that case is logged
                // and skipped.
                if (child != null) {
                    RecyclerView.ViewHolder holder = carousel.getChildViewHolder(child);
                    if (holder instanceof PhotoViewHolder) {
                        ((PhotoViewHolder) holder).updateScrollState();
                    } else if (holder instanceof ControlViewHolder) {
                        ((ControlViewHolder) holder).updateScrollState();
                    }

                } else {
                    Logger.warn("onScrolled pos %d child == null", pos);
                }
            }
        } else {
            Logger.warn("onScrolled layoutManager %s windowWidth %d", layoutManager, windowWidth);
        }
    }

    /**
     * Replaces the list and rebinds every row. The sizes measured earlier are kept, because
     * measureWindow does not run again.
     */
    public void setItems(final List<GalleryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The item's own type code becomes the view type, which onCreateViewHolder maps to a
        // layout: TYPE_PHOTO to photo_item and any other value to control_item.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // stripWidth equals itemSpacing plus the side width. With the numbers above it is (1080 -
        // 940) / 2 = 70, used as the outer margin of the first and last items, while inner edges
        // use itemSpacing.
        final int stripWidth = (int)(windowWidth - itemWidth) / 2;
        final int marginLeft = (position == 0 ? stripWidth : itemSpacing);
        final int marginRight = (position == items.size() - 1 ? stripWidth : itemSpacing);

        // The holder casts below match because the holder was created in onCreateViewHolder from
        // this same type code.
        if (items.get(position).getType() == GalleryItem.TYPE_PHOTO) {
            final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            final GalleryItem.PhotoItem item = (GalleryItem.PhotoItem)items.get(position);

            final TransferPayloadContainer container = (TransferPayloadContainer) item.getPayload();

            photoHolder.setItemWidth(itemWidth);
            photoHolder.updateScrollState();
            photoHolder.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Orientation is scaled by 90 degrees and offset by -90: orientation 1 gives 0 degrees
            // and orientation 2 gives 90.
            final float angle = ((TransferImageMetadataContainer)container.getInfo()).getOrientation() * 90f + -90f;
            photoHolder.getImageView().setRotation(angle);
            // If reading or decoding throws, the image is cleared and the error is logged, so the
            // bind still completes.
            try {
                byte[] readBytes = imageRepository.readBytes(container.getFile());
                Bitmap fittedImage = BitmapFactory.decodeByteArray(
                        readBytes,
                        0,
                        readBytes.length
                );
                photoHolder.getImageView().setImageBitmap(fittedImage);
            } catch (Exception ex) {
                photoHolder.getImageView().setImageBitmap(null);
                Logger.error(ex);
            }

            photoHolder.getProgressBar().setProgress(container.getPercentage());
            // Below 100 percent the photo is dimmed to a quarter of its opacity, shows its
            // progress and ignores clicks. At 100 it is fully opaque, has no progress bar and is
            // clickable.
            if (container.getPercentage() < 100) {
                photoHolder.getImageView().setAlpha(0.25f);
                photoHolder.getProgressBar().setVisibility(View.VISIBLE);
                photoHolder.getImageView().setOnClickListener(null);
            } else {
                photoHolder.getImageView().setAlpha(1.00f);
                photoHolder.getProgressBar().setVisibility(View.INVISIBLE);

                // hide the progress bar once more after a short delay
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        photoHolder.getProgressBar().setVisibility(View.INVISIBLE);
                    }
                }, 100);

                photoHolder.getImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // The position is read when the click happens, so it stays correct if
                            // items have shifted since this bind.
                            itemClickListener.onItemClick(holder.getAdapterPosition());
                        }
                    }
                });
            }

            final RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) photoHolder.getContainer().getLayoutParams();
            // Margins are set on every bind because a recycled holder can move between the first,
            // a middle and the last position.
            layoutParams.setMargins(marginLeft, 0, marginRight, 0);
        } else if (items.get(position).getType() == GalleryItem.TYPE_SETTING) {
            final ControlViewHolder controlHolder = (ControlViewHolder) holder;
            // Setting rows are sized on each bind, whereas photo views get their size once, when
            // they are created.
            controlHolder.setSize(itemWidth, itemHeight);

            final GalleryItem.SettingItem item = (GalleryItem.SettingItem)items.get(position);

            controlHolder.bindText(item.getTitle(), item.getValue());
            controlHolder.bindIcon(item.getIconRes());
            controlHolder.bindEnabled(item.isEnabled());

            final RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) controlHolder.getContainer().getLayoutParams();
            layoutParams.setMargins(marginLeft, 0, marginRight, 0);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        Logger.debug("onCreateViewHolder viewType %s", viewType);

        // Uses the parent's size; only the first call made while the parent has a non-zero width
        // takes effect.
        measureWindow(parent);

        if (viewType == GalleryItem.TYPE_PHOTO) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.photo_item, parent, false);

            // Gives photo views the measured item size right after inflation, so every photo cell
            // starts at the same size.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidth;

            return new PhotoViewHolder(view, windowWidth, itemWidth, itemHeight);
        } else {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.control_item, parent, false);

            return new ControlViewHolder(view, controlCallback, windowWidth, itemWidth, itemHeight);
        }
    }

    /**
     * Receives the adapter position of a clicked photo, which only fires once its transfer has
     * reached 100 percent.
     */
    public interface ItemClickListener {
        void onItemClick(int delta);
    }
}
