/*
 * Parses the search site's result pages for SearchParser. A page carries its data as one JSON
 * blob in <script id="initial-data" type="application/json">: {"items": [...], "nextPage"?},
 * each item {"type": "track", "id", "title", "channel", "lengthSeconds", "thumbnail"} or
 * {"type": "playlist", "id", "title", "channel", "trackCount", "thumbnail"}.
 * Each function takes {"html": page} and returns JSON.stringify of {results: [...],
 * next_page_url?}. A page without a readable blob throws, which the app gets as a null result
 * and reports as a failed parse; a page with no items gives an empty results list.
 * AssetReader joins the lines of this file without line breaks: block comments and explicit
 * semicolons only.
 */
function se_data(html) {
    var marker = html.indexOf('id="initial-data"');
    if (marker < 0) {
        throw new Error('no result data on the page');
    }
    var start = html.indexOf('>', marker) + 1;
    var end = html.indexOf('</script>', start);
    if (start <= 0 || end < 0) {
        throw new Error('result data is cut off');
    }
    return JSON.parse(html.substring(start, end));
}

function se_items(data, type) {
    var items = data.items || [];
    var found = [];
    for (var i = 0; i < items.length; i++) {
        if (items[i] && items[i].type === type && items[i].id) {
            found.push(items[i]);
        }
    }
    return found;
}

function se_page(data, results) {
    var page = {results: results};
    if (data.nextPage) {
        page.next_page_url = data.nextPage;
    }
    return JSON.stringify(page);
}

/* Tracks: {id, title, user, duration (seconds), image}. */
function se_par(input) {
    var data = se_data(input.html);
    var tracks = se_items(data, 'track');
    var results = [];
    for (var i = 0; i < tracks.length; i++) {
        results.push({
            id: tracks[i].id,
            title: tracks[i].title || '',
            user: tracks[i].channel || '',
            duration: tracks[i].lengthSeconds || 0,
            image: tracks[i].thumbnail || ''
        });
    }
    return se_page(data, results);
}

/* Playlists: {id, title, user, imagedefault, videoCount}. */
function se_par_pl(input) {
    var data = se_data(input.html);
    var playlists = se_items(data, 'playlist');
    var results = [];
    for (var i = 0; i < playlists.length; i++) {
        results.push({
            id: playlists[i].id,
            title: playlists[i].title || '',
            user: playlists[i].channel || '',
            imagedefault: playlists[i].thumbnail || '',
            videoCount: playlists[i].trackCount || 0
        });
    }
    return se_page(data, results);
}

/* The trending page carries the same blob as a results page and gives tracks. */
function se_par_trending(input) {
    return se_par(input);
}
