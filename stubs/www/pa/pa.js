/* Stand-in for the hospital's web pages that VMainjnd shows (served by stubs/server.py):
   the script its pages share. The app calls testcnn, getfav, gdfav and getand; the pages call calland. */
function $(id) { return document.getElementById(id); }

// The app sends the name of the page to show after every load; only the entry page goes on to it.
function testcnn(name) {
  if ($('entry')) location.replace(name);
}

// The recognizer's words (6).
function getand(words) { $('msg').textContent = '語音：' + words; }

// Favourites: "a1/a2K__Ja3" entries joined by Z__X.
function getfav(list) {
  var ul = $('favs');
  ul.innerHTML = '';
  list.split('Z__X').forEach(function (e) {
    if (!e) return;
    var p = e.split('K__J'), li = document.createElement('li');
    li.innerHTML = '<label><input type="checkbox" value=""> <span></span></label>';
    li.querySelector('input').value = p[1];
    li.querySelector('span').textContent = p[0] + ' (' + p[1] + ')';
    ul.appendChild(li);
  });
  if (!ul.children.length) ul.innerHTML = '<li>（無）</li>';
}

function gdfav(msg) { $('msg').textContent = msg; }

function delfav() {
  var ids = [];
  document.querySelectorAll('#favs input:checked').forEach(function (c) { ids.push(c.value); });
  if (ids.length) calland.startVideo(ids.join('Z__X'), 13);
}

// Builds a page: its title, its [drug number, title] items, and a link [page, title] beside it.
function page(title, items, link) {
  document.title = title;
  document.body.style.fontFamily = 'sans-serif';
  document.body.innerHTML = '<h2></h2><ul id="items"></ul><p><a></a></p>' +
    '<h3>我的最愛</h3><p id="msg"></p><ul id="favs"><li>刪除後顯示最新清單</li></ul>' +
    '<button onclick="delfav()">刪除勾選</button> <button onclick="calland.startVideo(\'\',6)">語音</button> ' +
    '<button onclick="calland.startVideo(\'\',11)">關閉</button>';
  document.querySelector('h2').textContent = title;
  document.querySelector('a').href = link[0];
  document.querySelector('a').textContent = link[1];
  items.forEach(function (it) {
    var li = document.createElement('li');
    li.innerHTML = '<span></span> <button>開啟</button> <button>加入最愛</button>';
    li.querySelector('span').textContent = it[1] + ' (' + it[0] + ')';
    li.querySelectorAll('button')[0].onclick = function () { calland.startVideo(it[0], 12); };
    li.querySelectorAll('button')[1].onclick = function () { calland.startVideo(it[0], 5); };
    $('items').appendChild(li);
  });
}
