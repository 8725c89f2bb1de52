/*
 * Displays a list of image URLs in a RecyclerView, one item_gallery view per entry, each loaded
 * through Picasso. Callers assign or fill list directly, and nothing here calls a notify method,
 * so the caller must trigger the refresh after changing it.
 */
package kg.beeline.aya.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import kg.beeline.aya.R
import kotlinx.android.synthetic.main.item_gallery.view.*

class GalleryAdapter : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    // Read by position on every bind, so its contents at bind time decide what each row shows.
    var list = arrayListOf<String>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(url: String?) {
            // The same drawable serves as placeholder and error image, so a failed load looks the
            // same as one still in progress.
            Picasso.get()
                .load(url)
                .placeholder(R.drawable.ic_holder)
                .error(R.drawable.ic_holder)
                .into(itemView.gallery_view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_gallery, parent, false)
        )
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }
}
