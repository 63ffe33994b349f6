/*
 * Parses the search site's playlist page for WebPlaylistParser. The page carries its data as one
 * JSON blob in <script id="initial-data" type="application/json">: {"playlist": {"id", "title",
 * "channel"}, "items": [...], "nextPage"?}, each item {"type": "track", "id", "title", "channel",
 * "lengthSeconds", "thumbnail"}.
 * pl_par takes {"html": page} and returns JSON.stringify of {title?, results: [{id, title, user,
 * duration, image}], next_page_url?}. A page without a readable blob throws, which the app gets
 * as a null result and reports as a failed parse; an empty playlist gives an empty results list.
 * AssetReader joins the lines of this file without line breaks: block comments and explicit
 * semicolons only.
 */
function pl_par(input) {
    var html = input.html;
    var marker = html.indexOf('id="initial-data"');
    if (marker < 0) {
        throw new Error('no playlist data on the page');
    }
    var start = html.indexOf('>', marker) + 1;
    var end = html.indexOf('</script>', start);
    if (start <= 0 || end < 0) {
        throw new Error('playlist data is cut off');
    }
    var data = JSON.parse(html.substring(start, end));
    var items = data.items || [];
    var page = {results: []};
    if (data.playlist && data.playlist.title) {
        page.title = data.playlist.title;
    }
    for (var i = 0; i < items.length; i++) {
        if (items[i] && items[i].type === 'track' && items[i].id) {
            page.results.push({
                id: items[i].id,
                title: items[i].title || '',
                user: items[i].channel || '',
                duration: items[i].lengthSeconds || 0,
                image: items[i].thumbnail || ''
            });
        }
    }
    if (data.nextPage) {
        page.next_page_url = data.nextPage;
    }
    return JSON.stringify(page);
}
