/*
 * Loads the stored printer settings into a checkbox and three text fields each time the view is
 * created, and writes all four back together only when the save button is pressed.
 * SessionManagerPrinter is both read on entry and written on save, so edits left unsaved are
 * dropped when the screen closes.
 */
package telvenex.com.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.Fragment
import telvenex.com.MainActivity
import telvenex.com.R
import telvenex.com.services.CustomToastMessage
import telvenex.com.services.SessionManagerPrinter

/**
 * Printer settings read by the KOT and bill printing: print on/off, the Epson series number and
 * the KOT and bill printer addresses (e.g. "TCP:192.168.1.20").
 */
class SettingFragment : Fragment() {

    var rootView: View? = null
    lateinit var sessionManagerPrinter: SessionManagerPrinter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.frg_setting, container, false)
        (activity!! as MainActivity).EnableDisableBackButton(false)
        MainActivity.headerTitle_.text = "Setting"
        sessionManagerPrinter = SessionManagerPrinter(activity!!)

        val chkPrint = rootView!!.findViewById<CheckBox>(R.id.chk_print_status)
        val edtPrinterName = rootView!!.findViewById<EditText>(R.id.edt_printer_name)
        val edtKotIp = rootView!!.findViewById<EditText>(R.id.edt_kot_ip_address)
        val edtBillIp = rootView!!.findViewById<EditText>(R.id.edt_printer_ip_address)
        // A stored status of null reads as unchecked, so saving without touching the box stores
        // false.
        chkPrint.isChecked = sessionManagerPrinter.printStatus == true
        edtPrinterName.setText(sessionManagerPrinter.printerName ?: "")
        edtKotIp.setText(sessionManagerPrinter.kotIpAddress)
        edtBillIp.setText(sessionManagerPrinter.printerIpAddress)

        rootView!!.findViewById<Button>(R.id.btn_save_setting).setOnClickListener {
            sessionManagerPrinter.setPrintStatus(chkPrint.isChecked)
            sessionManagerPrinter.setPrinterName(edtPrinterName.text.toString().trim())
            sessionManagerPrinter.setKOTIpAddress(edtKotIp.text.toString().trim())
            // An address that is empty after trimming stops the dine-in payment screen from
            // offering the bill for printing, since that screen prints only when printerIpAddress
            // is not empty.
            sessionManagerPrinter.setPrinterIpAddress(edtBillIp.text.toString().trim())
            CustomToastMessage().toastMessage(activity!!, "Settings saved")
        }
        return rootView
    }
}
