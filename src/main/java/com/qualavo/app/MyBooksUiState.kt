/*
 * Screen states for the books list: idle, loading, loaded books, error message, or signed out.
 */
package com.qualavo.app

sealed class MyBooksUiState {

    object Initial : MyBooksUiState()

    object Loading : MyBooksUiState()

    data class Success(val books: List<Book>) : MyBooksUiState()

    data class Error(val message: String) : MyBooksUiState()

    object NotLoggedIn : MyBooksUiState()
}
