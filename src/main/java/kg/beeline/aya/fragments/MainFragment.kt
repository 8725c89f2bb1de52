/*
 * Shows service groups in a horizontal list and masters in a two-column grid. Masters can be
 * narrowed first by a tapped group, then by a service picked from a spinner. Groups are fetched
 * over REST when the view is created. The master list arrives only through onUpdate from
 * FragmentNotifier. Picking a group rebuilds the spinner and filters masters by case-insensitive
 * name matching, while spinner position 0 goes back to the group filter. The fragment subscribes
 * to the notifier when its view is created and unsubscribes when the view is destroyed.
 */
package kg.beeline.aya.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kg.beeline.aya.MasterActivity
import kg.beeline.aya.R
import kg.beeline.aya.adapters.MastersAdapter
import kg.beeline.aya.adapters.ServiceAdapter
import kg.beeline.aya.models.FilterItem
import kg.beeline.aya.models.Master
import kg.beeline.aya.models.Service
import kg.beeline.aya.rest.Api
import kg.beeline.aya.rest.RestClient
import kg.beeline.aya.utils.hide
import kg.beeline.aya.utils.onWhatsApp
import kg.beeline.aya.utils.show

import org.json.JSONArray
import org.json.JSONObject

class MainFragment : Fragment(), FragmentRefresher {
    /**
     * Both filters read only this list, so before any onUpdate arrives every filter yields an
     * empty result.
     */
    private var masters:ArrayList<Master> = arrayListOf()
    private val filters : ArrayList<FilterItem> = arrayListOf()
    /**
     * Last tapped group, kept so the spinner's prompt entry can restore its filter; null until a
     * group is tapped.
     */
    private var selectedFilterItem: FilterItem? = null
    private lateinit var mastersAdapter: MastersAdapter
    private lateinit var serviceAdapter: ServiceAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscription is tied to the view's lifetime and matched by unsubscribe in onDestroyView;
        // onUpdate only stores data and never touches views.
        FragmentNotifier.subscribe(this)
        // Both adapters must exist before receiveServices, because its callback calls
        // serviceAdapter.update.
        initFilterRecycleView()
        initMastersRecycleView()
        receiveServices()
    }

    private fun receiveServices(){
        // On a failed response nothing changes, so the group list keeps its previous contents.
        RestClient.get(Api.services, activity!!){ response->
            if (response.isSuccess) {
                val servicesJson: JSONArray = response.jsonArray
                // A view made again loads the groups again, so the old ones go first.
                filters.clear()
                for (index in 0 until servicesJson.length()) {
                    // entries that are not JSON objects are skipped
                    val item = FilterItem(servicesJson.get(index) as? JSONObject ?: continue)
                    filters.add(item)
                }
                serviceAdapter.update(filters)
            }
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        FragmentNotifier.unsubscribe(this)
    }
    private fun initFilterRecycleView(){
        // A tap rebuilds the spinner from that group's services, which drops any earlier service
        // choice, then filters masters by the group.
        serviceAdapter = ServiceAdapter {
            initFilterSpinner(it.services)
            filterMasters(it)
        }
        requireView().findViewById<RecyclerView>(R.id.catalogue_rv).run {
            layoutManager = LinearLayoutManager(this@MainFragment.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = serviceAdapter
        }
    }
    private fun initFilterSpinner(services: ArrayList<Service>) {
        val servicesNames = arrayListOf<String>()
        // The prompt takes index 0, so spinner positions are shifted by one from services; for
        // example, position 2 names services[1].
        servicesNames.add(getString(R.string.select_service))
        services.forEach {
            servicesNames.add(it.name)
        }
        val adapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, servicesNames)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.catalogue_spinner).adapter = adapter
        requireView().findViewById<AppCompatSpinner>(R.id.catalogue_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, l: Long) {
                // Position 0 is the prompt, not a service name, so it falls back to the group
                // filter when a group has been chosen.
                if (position != 0) {
                    filterByService(servicesNames[position])
                } else {
                    selectedFilterItem?.let { filterMasters(it) }
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {
            }
        }
    }
    private fun initMastersRecycleView(){
        mastersAdapter = MastersAdapter({
            openMasterActivity(it)
        }, {
            onWhatsApp(it, activity!!)
        })
        requireView().findViewById<RecyclerView>(R.id.masters_rv).run {
            layoutManager = GridLayoutManager(this@MainFragment.context, 2)
            adapter = mastersAdapter
        }
    }
    /**
     * Records the group, shows welcome_title only when no master matches, and leaves exactly this
     * group flagged as selected.
     */
    private fun filterMasters(filterItem: FilterItem){
        selectedFilterItem = filterItem
        val filteredMasters : ArrayList<Master> = arrayListOf()
        // Matches the group name against each master's service names, ignoring case; each master
        // is listed once.
        masters.forEach {item ->
            item.service.forEach{service ->
                if (service.name.equals(filterItem.name,true) && !filteredMasters.contains(item)){
                    filteredMasters.add(item)
                }
            }
        }
        if (filteredMasters.isEmpty()){
            requireView().findViewById<ImageView>(R.id.welcome_title).show()
        }else{
            requireView().findViewById<ImageView>(R.id.welcome_title).hide()
        }
        // Switches the adapter to the Specialization image mode labelled with the group name;
        // filterByService sets the Service mode instead.
        mastersAdapter.imageType = MastersAdapter.ImageType.Specialization
        mastersAdapter.imageLabel = filterItem.name
        mastersAdapter.update(filteredMasters)
        // Clearing every flag first keeps at most one group selected when the same list is handed
        // back to the adapter.
        filters.forEach {
            it.isSelected = false
        }
        filterItem.isSelected = true
        serviceAdapter.update(filters)
    }
    private fun openMasterActivity(master:Master){
        startActivity(Intent(activity, MasterActivity::class.java).apply {
            // The master is passed as its JSON text under MASTER_INTENT_KEY.
            putExtra(MASTER_INTENT_KEY, master.json.toString())
        })
    }

    override fun onUpdate(data: Any) {
        // Payloads that are not lists are ignored, and filterIsInstance drops any element that is
        // not a Master. For example, a list of two masters and one string stores two masters. The
        // current filter is not re-run, so the grid changes only on the next group or service
        // pick.
        if (data is ArrayList<*>){
            try {
                this.masters = ArrayList(data.filterIsInstance<Master>())
            }catch (e:ClassCastException){
            }
        }
    }

    /**
     * Matches on masterServices, a different field from the service list that filterMasters reads.
     * It leaves welcome_title and the group selection unchanged, so an empty result just passes an
     * empty list to the adapter.
     */
    private fun filterByService(label:String){
        val filteredMasters : ArrayList<Master> = arrayListOf()
        masters.forEach { master ->
            master.masterServices.forEach {
                if (it.name.equals(label,true) && !filteredMasters.contains(master)){
                    filteredMasters.add(master)
                }
            }
        }
        mastersAdapter.imageLabel = label
        mastersAdapter.imageType = MastersAdapter.ImageType.Service
        mastersAdapter.update(filteredMasters)
        requireView().findViewById<RecyclerView>(R.id.masters_rv).setItemViewCacheSize(10)
    }
    companion object {
        /**
         * Extra key shared between openMasterActivity and whatever reads the master JSON back.
         */
        const val MASTER_INTENT_KEY = "keyMaster"
        fun newInstance() = MainFragment()
    }
}
