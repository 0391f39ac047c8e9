/*
 * Shows one location, passed in as "Latitude" and "Longitude" strings in the fragment arguments,
 * on a map at zoom 15 with a marker, and turns on the my-location layer when fine location
 * permission is held. onCreateView reads the arguments and asks the child SupportMapFragment for
 * its map. The map arrives later in onMapReady, which parses the coordinates, moves the camera and
 * calls enableMyLocation. If permission is missing, it is requested, and a grant in
 * onRequestPermissionsResult calls enableMyLocation again.
 */
package telvenex.com.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import telvenex.com.MainActivity
import telvenex.com.R

class MapViewFragment : Fragment(), OnMapReadyCallback {
    /**
     * Null until onMapReady; enableMyLocation uses it with !! and is only reached after that
     * assignment.
     */
    private var mMap: GoogleMap? = null
    private val REQUEST_LOCATION_PERMISSION = 1
    var lat: String = ""
    var long: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_map_view, container, false)
        val mbundle = arguments
        if (mbundle != null) {
            // A bundle lacking either key throws here, because getString returns null and !!
            // rejects it.
            lat = mbundle.getString("Latitude")!!
            long = mbundle.getString("Longitude")!!
        }

        (activity!! as MainActivity).EnableDisableBackButton(true)
        (activity!! as MainActivity).HideShowToolbarSearch(false, "")
        (activity as MainActivity).manageBotttomView(false)
        // Header and footer are reached through the MainActivity class, not the activity instance.
        MainActivity.headerTitle_.text = "Map"
        MainActivity.footer_.visibility = View.VISIBLE

        // The layout must contain a SupportMapFragment with id map, or this cast throws;
        // onMapReady runs only after this, so lat and long are already set.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        return view
    }

    override fun onMapReady(googleMap: GoogleMap) {
        try {
            mMap = googleMap
            // A value that does not parse as a number throws NumberFormatException, caught below,
            // so camera, marker and location layer are all skipped.
            val home = LatLng(lat.toDouble(), long.toDouble())
            val zoomLevel = 15.0f

            mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(home, zoomLevel))
            mMap!!.addMarker(MarkerOptions().position(home))

            enableMyLocation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun enableMyLocation(){
        try {
            if (isPermissionGranted()) {
                mMap!!.isMyLocationEnabled = true
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_LOCATION_PERMISSION
                )
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Only a grant re-runs enableMyLocation, which then passes the check; a denial is not
            // asked again.
            if (grantResults.contains(PackageManager.PERMISSION_GRANTED)) {
                enableMyLocation()
            }
        }
    }

    // Checks if user has given LOCATION permission
    private fun isPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            activity!!,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }
}
