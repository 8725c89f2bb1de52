/*
 * Shows masters as markers on a Google map and lets the user narrow them by specialization through
 * a spinner. Three things arrive independently and in any order: the map arrives in onMapReady,
 * the master list arrives through onUpdate from FragmentNotifier, and the spinner entries come
 * from a REST call started in onViewCreated. Drawing is therefore guarded on the map being
 * initialized, and onMapReady redraws whatever masters are already held. Drawn markers are tracked
 * by id so that a tap can open MasterDialog for the matching master.
 */
package kg.beeline.aya.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kg.beeline.aya.R
import kg.beeline.aya.models.FilterItem
import kg.beeline.aya.models.Master
import kg.beeline.aya.rest.Api
import kg.beeline.aya.rest.RestClient
import kg.beeline.aya.rest.RestResponse
import org.json.JSONException
import org.json.JSONObject

class MapFragment : Fragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
    FragmentRefresher {


    /**
     * Copies of the latest masters from onUpdate; this full set is drawn whenever no
     * specialization is chosen.
     */
    private val masters = arrayListOf<Master>()
    /**
     * Maps each drawn marker's id to its master for onMarkerClick; it is cleared together with
     * gMap before every redraw, so it holds only ids of markers currently on the map.
     */
    private val markers = hashMapOf<String, Master>()

    /**
     * Spinner entries: index 0 is the select-specialization prompt and each later index is a
     * service name, so a spinner position indexes this list directly.
     */
    private val services = arrayListOf<String>()

    companion object {
        fun newInstance() = MapFragment()
    }

    /**
     * Set only in onMapReady; placeMasters and filterMasters check isInitialized before touching
     * it.
     */
    lateinit var gMap: GoogleMap
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_map, container, false)
        val mapFragment = childFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called later, once the map is ready, not before this returns.
        mapFragment.getMapAsync(this)
        return view
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unsubscribe in onDestroyView, so onUpdate arrives only while the view
        // exists.
        FragmentNotifier.subscribe(this)
       receiveServices()
    }
    private fun receiveServices() {
        // activity!! requires the fragment to be attached when the request is started.
        RestClient.get(Api.services, activity!!) { resp: RestResponse ->
            val list : ArrayList<FilterItem> = ArrayList()
            // An answer that comes after the view is gone has no spinner to fill.
            if (resp.isSuccess && view != null) {
                val jArray = resp.jsonArray
                // Entries that are not JSON objects are skipped; for example, a response with two
                // service objects named A and B ends as services = [prompt, A, B].
                for (i in 0 until jArray.length()) {
                    (jArray[i] as? JSONObject)?.let {
                        list.add(FilterItem(it))

                    }
                }
                // This list is a fragment field that outlives the view, so clearing it first keeps
                // a later response from appending to old entries.
                services.clear()
                services.add(getString(R.string.select_specialization))
                list.forEach {
                    services.add(it.name)
                }
                initFilterSpinner()
            }
        }
    }
    private fun initFilterSpinner() {
        val adapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item,
             services)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view!!.findViewById<AppCompatSpinner>(R.id.catalogue_spinner).adapter = adapter
        view!!.findViewById<AppCompatSpinner>(R.id.catalogue_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 is the prompt and shows all masters; any other position filters by
                // the name at that index, e.g. position 2 with [prompt, A, B] filters by B.
                if(position==0){
                    placeMasters()
                }else{
                    val selectedName = services[position]
                    filterMasters(selectedName)
                }

            }

            override fun onNothingSelected(parentView: AdapterView<*>) {

            }
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        FragmentNotifier.unsubscribe(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        gMap = googleMap

        // The camera starts at zoom 12 on this fixed point and is not moved again when masters
        // arrive.
        val bishkek = LatLng(42.872639, 74.597621)
        gMap.setOnMarkerClickListener(this)
        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bishkek, 12f))
        placeMasters()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        markers[marker.id]?.let { master ->
            MasterDialog.newInstance(master.json).show(requireFragmentManager(), "masterInfo")
        }
        // Returning false keeps the map's default marker-click handling, so the name and address
        // info window still shows alongside the dialog.
        return false
    }

    /**
     * Redraws every held master; this does nothing before the map is ready or while no masters are
     * held.
     */
    private fun placeMasters() {
     if(::gMap.isInitialized) {

         if (masters.isNotEmpty()) {
             markers.clear()
             gMap.clear()
             masters.forEach {
                 val position = LatLng(it.lat, it.lng)
                 val marker = MarkerOptions().position(position).title(it.fullName)
                     .snippet(it.address)
                 val mrk = gMap.addMarker(marker)
                 markers[mrk.id] = it
             }
         }
     }
    }
    private fun filterMasters(catString: String) {
        // Before onMapReady there is no map to draw on; onMapReady then shows every master.
        if (!::gMap.isInitialized) return
        markers.clear()
        gMap.clear()
       val filterList  : ArrayList<Master> = ArrayList()
        masters.forEach {
            // Matching ignores case, and the contains check lists a master only once even when
            // several of its services match.
            it.service.forEach{service->
                if(service.name.equals(catString, true)){
                    if(!filterList.contains(it)){
                        filterList.add(it)
                    }
                }
            }
        }
        filterList.forEach {
            val position = LatLng(it.lat, it.lng)
            val marker = MarkerOptions().position(position).title(it.fullName)
                .snippet(it.address)
            val mrk = gMap.addMarker(marker)
            markers[mrk.id] = it

        }
    }

    @Throws(JSONException::class)
    override fun onUpdate(data: Any) {
        if(data is ArrayList<*>) {
            try {
                masters.clear()
                // Elements that are not Master are dropped, and each kept one is stored as its
                // copy() rather than the sender's instance.
                data.filterIsInstance<Master>().forEach { m ->
                    masters.add(m.copy())
                }
                Log.d("MapFragment", "onUpdate: ${masters.size}")
                placeMasters()
            } catch (e: ClassCastException) {

            }
        }
    }
}
