/*
 * Pairs a search string with the position the search starts from.
 */
package brileto.gui.editor;

/**
 * 検索文字列と検索位置を保持する。
 */
class SearchData {
    String      string;
    int         point;
    
    SearchData(String searchKey, int startAt) {
        string = searchKey;
        point = startAt;        
    }
}
