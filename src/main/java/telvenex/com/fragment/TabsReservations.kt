package telvenex.com.fragment

/**
 * The reservations screen (its list and pre-orders tabs) under the name MainActivity's back
 * handling checks for.
 */
typealias TabsReservations = telvenex.com.reservations.ReservationsFragment
