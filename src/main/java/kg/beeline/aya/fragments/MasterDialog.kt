/*
 * Bottom sheet showing one master's details: avatar, name, address, specializations, a service
 * list and a photo gallery. newInstance stores the master's JSON as a string argument, onCreate
 * parses it back into a Master, and onViewCreated fills the views from it. If no master could be
 * read, the sheet dismisses itself instead. When there are more than four services, the list
 * starts collapsed to four, with a card that toggles between the short and the full list.
 */
package kg.beeline.aya.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import kg.beeline.aya.R
import kg.beeline.aya.adapters.GalleryAdapter
import kg.beeline.aya.adapters.ServiceListAdapter
import kg.beeline.aya.models.Master
import kg.beeline.aya.models.MasterService
import kg.beeline.aya.utils.hide
import kg.beeline.aya.utils.onWhatsApp
import kg.beeline.aya.utils.show
import org.json.JSONObject

class MasterDialog : BottomSheetDialogFragment() {
    /**
     * Set in onCreate from the arguments; it stays uninitialized when the argument is missing,
     * which getDataFromBundle checks before any view uses it.
     */
    lateinit var master: Master
    /**
     * Toggled by the expand card; true means the full service list is shown.
     */
    private var isExpanded: Boolean = false

    companion object {
        const val MASTER_BUNDLE_KEY = "keyMaster"
        fun newInstance(masterJO: JSONObject): MasterDialog {
            val bundle = Bundle().apply {
                // Stored as a string because a Bundle cannot hold a JSONObject; onCreate parses it
                // back.
                putString(MASTER_BUNDLE_KEY, masterJO.toString())
            }
            return MasterDialog().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.arguments?.getString(MASTER_BUNDLE_KEY)?.let {
            this.master = Master(JSONObject(it))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_master_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getDataFromBundle()
    }

    private fun getDataFromBundle() {


        // Without a master there is nothing to show, so the sheet closes instead.
        if (::master.isInitialized) {
            initMasterCard()
            initSpecRv()
            initGallery()


        } else {
            dismiss()
        }

    }

    private fun initMasterCard() {
        // The holder image is shown both while loading and when the load fails.
        Picasso.get().load(master.avatar).placeholder(
            R.drawable.avatar_holder
        )
            .error(R.drawable.avatar_holder)
            .into(view!!.findViewById<CircleImageView>(R.id.master_avatar))

        if (master.service.isNotEmpty()) {
            // Service names are joined with line breaks, and dropLast removes the trailing one;
            // e.g. Cut and Color give "Cut\nColor\n", then "Cut\nColor". With no services,
            // master_spec keeps its layout text.
            var services = ""
            master.service.forEach {
                services += "${it.name}\n"
            }
            if (!services.isBlank()) services = services.dropLast(1)
            view!!.findViewById<TextView>(R.id.master_spec).text = services
        }
        view!!.findViewById<TextView>(R.id.master_name).text = master.fullName
        view!!.findViewById<TextView>(R.id.master_address).text = master.address
        view!!.findViewById<ImageView>(R.id.master_wa).setOnClickListener {
            onWhatsApp(master.phoneNumber, activity!!)

        }
    }

    private fun initSpecRv() {
        view!!.findViewById<RecyclerView>(R.id.master_spec_rv).layoutManager =
            LinearLayoutManager(context)

        val adapter = ServiceListAdapter()

        view!!.findViewById<RecyclerView>(R.id.master_spec_rv).adapter = adapter
        // With more than four services, only indices 0 to 3 show until the card is tapped; e.g.
        // six services show four, a tap shows six, and another tap shows four again.
        if (master.masterServices.size > 4) {
            view!!.findViewById<CardView>(R.id.card_expand).show()
            // collapsed state shows only the first four services
            val shortList = arrayListOf<MasterService>()
            (0..3).forEach {
                shortList.add(master.masterServices[it])
            }
            adapter.list = shortList
            adapter.notifyDataSetChanged()
            view!!.findViewById<CardView>(R.id.card_expand).setOnClickListener {
                isExpanded = !isExpanded
                if (isExpanded) {
                    // A rotationX of 180 flips the chevron to point the other way while the list
                    // is expanded.
                    view!!.findViewById<ImageView>(R.id.chevron_down).rotationX = 180.0f
                    adapter.list = master.masterServices

                } else {
                    view!!.findViewById<ImageView>(R.id.chevron_down).rotationX = 0.0f
                    adapter.list = shortList
                }
                adapter.notifyDataSetChanged()
            }
        } else {
            // Four or fewer services all fit, so the expand card is hidden and the full list is
            // shown.
            view!!.findViewById<CardView>(R.id.card_expand).hide()
            adapter.list = master.masterServices
            adapter.notifyDataSetChanged()

        }

    }

    private fun initGallery() {
        val adapter = GalleryAdapter()
        view!!.findViewById<RecyclerView>(R.id.master_gallery).layoutManager =
            GridLayoutManager(context, 2)
        view!!.findViewById<RecyclerView>(R.id.master_gallery).adapter = adapter
        val list = arrayListOf<String>()
        master.masterPhotos.forEach {
            // Photos without a url are skipped; the rest fill a two-column grid.
            it.url?.let {
                list.add(it)
            }
        }
        adapter.list = list
    }


}
