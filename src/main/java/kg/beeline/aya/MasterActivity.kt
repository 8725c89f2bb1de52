/*
 * Shows one master's profile, read from a JSON string passed in the intent under
 * MainActivity.MASTER_INTENT_KEY, and closes itself when that extra is absent. The three init
 * steps run only after master is parsed, since master is lateinit and reading it earlier would
 * throw. The card lists service names, a list shows services with a collapse toggle past four
 * entries, and a two-column grid shows the photos.
 */
package kg.beeline.aya

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.squareup.picasso.Picasso
import kg.beeline.aya.adapters.GalleryAdapter
import kg.beeline.aya.adapters.ServiceListAdapter
import kg.beeline.aya.models.Master
import kg.beeline.aya.models.MasterService
import kg.beeline.aya.utils.hide
import kg.beeline.aya.utils.onWhatsApp
import kg.beeline.aya.utils.show
import kotlinx.android.synthetic.main.activity_master.*
import org.json.JSONObject

class MasterActivity : AppCompatActivity() {

    /**
     * Starts collapsed; flipped by each tap on card_expand, which only has a listener when the
     * short service list is in use.
     */
    private var isExpanded = false
    private lateinit var master: Master

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_master)

        getDataFromBundle()

        arrow_back.setOnClickListener {
            onBackPressed()
        }
    }

    private fun getDataFromBundle() {
        val strMaster = intent?.extras?.getString(MainActivity.MASTER_INTENT_KEY)
        if(strMaster != null) {
            master = Master(JSONObject(strMaster))
            initMasterCard()
            initSpecRv()
            initGallery()
        } else {
            this.finish()
        }
    }

    private fun initMasterCard() {
        Picasso.get()
            .load(master.avatar)
            .placeholder(R.drawable.avatar_holder)
            .error(R.drawable.avatar_holder)
            .into(master_avatar)
        if(master.service.isNotEmpty()) {
            var spec = ""
            master.service.forEach {
                spec += "${it.name}\n"
            }
            // Drops the trailing newline left by the loop, so services A and B give A, a newline
            // and B rather than ending on a blank line.
            spec = if(spec.isNotBlank()) spec.dropLast(1) else spec
            master_spec.text = spec
        }
        master_name.text = master.fullName
        master_address.text = master.address
        master_wa.setOnClickListener {
            onWhatsApp(master.phoneNumber, this@MasterActivity)
        }
    }

    private fun initSpecRv() {
        val adapter = ServiceListAdapter()
        master_spec_rv.layoutManager = LinearLayoutManager(this)
        master_spec_rv.adapter = adapter

        // With more than four services only the first four, indices 0 to 3, are shown until the
        // card is tapped; six services show four collapsed and all six expanded, with the chevron
        // turned by 180 degrees.
        if (master.masterServices.size > 4) {
            card_expand.show()
            val masterServiceListShort = arrayListOf<MasterService>()
            for (i in 0..3) {
                masterServiceListShort.add(master.masterServices[i])
            }
            adapter.list = masterServiceListShort
            adapter.notifyDataSetChanged()
            card_expand.setOnClickListener {
                isExpanded = !isExpanded
                if(isExpanded) {
                    chevron_down.rotationX = 180F
                    adapter.list = master.masterServices
                } else {
                    chevron_down.rotationX = 0F
                    adapter.list = masterServiceListShort
                }
                adapter.notifyDataSetChanged()
            }
        } else {
            card_expand.hide()
            adapter.list = master.masterServices
            adapter.notifyDataSetChanged()
        }
    }

    private fun initGallery() {
        val photos = arrayListOf<String>()
        master.masterPhotos.forEach {
            // Photos with a null url are left out, so the grid can hold fewer cells than
            // masterPhotos has entries.
            it.url?.let { url ->
                photos.add(url)
            }
        }
        val adapter = GalleryAdapter()
        master_gallery.layoutManager = GridLayoutManager(this, 2)
        master_gallery.adapter = adapter
        adapter.list = photos
    }

    override fun onBackPressed() {
        super.onBackPressed()
        this.finish()
    }
}
