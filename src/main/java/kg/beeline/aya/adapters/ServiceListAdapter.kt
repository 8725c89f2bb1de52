/*
 * Lists services as rows of name and price, where the price view appears only for costs above 1.
 * Callers assign list directly, and no refresh call is made here.
 */
package kg.beeline.aya.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kg.beeline.aya.R
import kg.beeline.aya.models.MasterService
import kg.beeline.aya.utils.hide
import kg.beeline.aya.utils.show
import kotlinx.android.synthetic.main.item_service_price.view.*

class ServiceListAdapter : RecyclerView.Adapter<ServiceListAdapter.ViewHolder>() {

    var list = arrayListOf<MasterService>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(service: MasterService) {
            // A cost of 0 or 1 hides the price, while a cost of 500 shows "500" followed by the
            // suffix. Both branches set visibility because recycled rows keep the previous state.
            if(service.cost > 1) {
                val cost: String = "${service.cost} сом"
                itemView.cost.show()
                itemView.cost.text = cost
            }else{
                itemView.cost.hide()
            }
            itemView.name.text = service.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_service_price, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }
}
