/*
 * Declares an empty ViewModel with no state or methods.
 */
package br.com.evvania.view.socios.model

import androidx.lifecycle.ViewModel

class SociosViewModel : ViewModel()
