/*
 * Models the screen's states: not started, loading, loaded items, or an error message.
 */
package com.qualavo.app

// Classe para modelar o estado da UI de forma segura
sealed class ContentUiState {
    object Initial : ContentUiState()
    object Loading : ContentUiState()
    data class Success(val items: List<ContentItem>) : ContentUiState()
    data class Error(val message: String) : ContentUiState()
}
