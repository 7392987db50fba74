package pl.polidea.coverflow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.valrivio.karaoke.MainActivity;
import com.valrivio.karaoke.R;
import com.mobeta.android.dslv.DragSortListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the cover flow that cycles endlessly through a fixed set of
 * layout resources.
 */
public class CoverFlowAdapter extends BaseAdapter {

  /** The Constant TAG. */
  private static final String TAG = CoverFlowAdapter.class.getSimpleName();

  /** Weak references to the bitmaps created for each position, so they can be
   * reused while they are still in memory instead of being created again. */
  private final SparseArray<WeakReference<Bitmap>> bitmapMap = new SparseArray<WeakReference<Bitmap>>();

  /** The image resource ids. */
  private final static List<Integer> IMAGE_RESOURCE_IDS = new ArrayList<Integer>();

  /** The number of resource ids. */
  private int size;

  /** The activity. */
  private final MainActivity mActivity;

  
  
  public CoverFlowAdapter(final MainActivity context) {
    
    mActivity = context;

    // setup initial images
    setResources(new int[] {R.layout.home,R.layout.song,R.layout.remote,R.layout.songs});
  }
  
  // Reports a huge count so the flow wraps around the resources endlessly.
  @Override
  public synchronized int getCount() {
    return Integer.MAX_VALUE;
  }

  /**
   * Sets the resources used for this adapter. Can be used to dynamically
   * change images to display.
   * 
   * @param resourceIds
   *          the new resources
   */
  public final synchronized void setResources(final int[] resourceIds) {
    // The list is static, so new ids replace those seen by every instance of this adapter.
    IMAGE_RESOURCE_IDS.clear();
    for (int resourceId : resourceIds) {
      IMAGE_RESOURCE_IDS.add(resourceId);
    }
    // Kept in step with the list, since the index math in getItem, getItemId and getView divides
    // by it.
    size = IMAGE_RESOURCE_IDS.size();

    // Tells the flow to rebuild its views from the new ids.
    notifyDataSetChanged();
  }

  /*
   * (non-Javadoc)
   *
   * See android.widget.Adapter#getItem(int)
   */
  @Override
  public final Bitmap getItem(final int i) {
    // Folds the endless position back onto a resource index. With four ids, position 9 gives (4 +
    // 9) % 4 = 1. A size of zero makes this throw ArithmeticException.
    int position = (this.size + i) % size;
    final WeakReference<Bitmap> weakBitmapReference = bitmapMap.get(position);
    if (weakBitmapReference != null) {
      final Bitmap bitmap = weakBitmapReference.get();
      if (bitmap != null) {
        Log.v(TAG, "Reusing bitmap item at position: " + position + ":" + this);
        return bitmap;
      } else {
        Log.v(TAG, "Empty bitmap reference at position: " + position + ":"
            + this);
      }
    }
    Log.v(TAG, "Creating item at position: " + position + ":" + this);
    final Bitmap bitmap = createBitmap(position);
    Log.v(TAG, "Created item at position: " + position + ":" + this);
    return bitmap;
  }

  /**
   * Creates the bitmap.
   * 
   * @param position
   *          the position
   * @return the bitmap
   */
  private Bitmap createBitmap(final int position) {
    // The ids are layouts, so the bitmap is the layout drawn at its own size.
    final View view = LayoutInflater.from(mActivity).inflate(IMAGE_RESOURCE_IDS.get(position), null);
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    final Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
            view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    // Held weakly so the bitmap can be reclaimed under memory pressure. getItem then builds it
    // again.
    bitmapMap.put(position, new WeakReference<Bitmap>(bitmap));
    return bitmap;
  }

  /*
   * (non-Javadoc)
   *
   * See android.widget.Adapter#getItemId(int)
   */
  @Override
  public final synchronized long getItemId(final int position) {
    // Same fold as getItem, so every repeat of a resource shares one id in the range 0 to size -
    // 1.
    return (size + position) % size;
  }

  /*
   * (non-Javadoc)
   *
   * See android.widget.Adapter#getView(int, android.view.View,
   * android.view.ViewGroup)
   */
  @Override
  public final synchronized View getView(final int pos, final View convertView,
      final ViewGroup parent) {
    // Same fold as getItem. The result picks which layout to inflate.
    int position = (this.size + pos) % size;
    View v;
    if (convertView != null) {
    	  v = convertView;
    } else {
      LayoutInflater inflator = LayoutInflater.from(parent.getContext());
      v = inflator.inflate(IMAGE_RESOURCE_IDS.get(position), parent, false);
    }
    // The view id becomes the resource index, 0 to size - 1.
    v.setId(position);
    return v;

  }
  
  /** drag list**/
  //queue adapter
  private ArrayAdapter<String> queueAdapter;
  
  DragSortListView.DropListener onDrop = 
          new DragSortListView.DropListener() {
              @Override
              public void drop(int from, int to) {
                   
                  String item = queueAdapter.getItem(from);
                   
                  queueAdapter.remove(item);
                  // Removing first and then inserting moves the string from index from to index
                  // to.
                  queueAdapter.insert(item, to);
              }
          };
      
      DragSortListView.RemoveListener onRemove = 
          new DragSortListView.RemoveListener() {
              @Override
              public void remove(int which) {
                  queueAdapter.remove(queueAdapter.getItem(which));
              }
          };

}
