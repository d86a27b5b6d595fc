#!/usr/bin/env python3
"""Flatten Android (Gradle-published) dependencies into a Maven <dependency> list.

Why: Maven cannot walk these POMs itself. Many of them name AAR-only artifacts without <type>aar</type>
(material 1.12.0 names all of its androidx deps that way; navigation-*-android, savedstate-android,
activity, core ... too), so Maven asks for a .jar that does not exist; and their [x,x] version ranges make
Maven fail with 'Could not resolve version conflict'. Gradle reads .module files instead.

What: resolves the roots the way Gradle would (highest requested version wins, androidx POM
<dependencyManagement> entries act as the constraints Gradle sees), redirects Kotlin-multiplatform roots
(lifecycle-runtime -> lifecycle-runtime-android, ...) to their Android/JVM artifact, and prints every
artifact with its real packaging as <type>, each with a '*' exclusion, dependents before dependencies
(the order build/android-res.sh uses for resource overlay priority).

Usage: build/aar-deps.py build/aar-deps.txt [pom.xml]   (with pom.xml: rewrites the block between
       <!--AAR-DEPS--> and <!--/AAR-DEPS-->).  Lines of aar-deps.txt: 'group:artifact:version[:aar]';
       'with g:a:v' = resolved together but not printed (e.g. ktor, so shared kotlinx versions are the max);
       'pin g:a:v' = force a version.  POMs missing from ~/.m2 are fetched with mvn dependency:get.
"""
import os, re, subprocess, sys
import xml.etree.ElementTree as ET

M2 = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'
_pom = {}


def vkey(v):
    return [(1, int(p)) if p.isdigit() else (0, p) for p in re.split(r'[.-]', v)]


def clean(v):
    if v and v.startswith(('[', '(')):
        lo, _, hi = v.strip('[]()').partition(',')
        return lo or hi
    return v


def pom(g, a, v):
    """(packaging, deps[(g,a,v,type)], constraints[(g,a,v)]) of one POM."""
    key = (g, a, v)
    if key in _pom:
        return _pom[key]
    path = f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
    if not os.path.exists(path):
        subprocess.run(['mvn', '-B', '-q', 'dependency:get', '-Dtransitive=false',
                        f'-Dartifact={g}:{a}:{v}:pom'], capture_output=True)
    root = ET.parse(path).getroot()
    txt = lambda e, n: (e.find(NS + n).text or '').strip() if e.find(NS + n) is not None else None
    props = {'project.version': v, 'pom.version': v, 'project.groupId': g}
    pe = root.find(NS + 'properties')
    for p in (list(pe) if pe is not None else []):
        props[p.tag.replace(NS, '')] = (p.text or '').strip()
    interp = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    managed, cons = {}, []
    dm = root.find(NS + 'dependencyManagement')
    for d in (dm.iter(NS + 'dependency') if dm is not None else []):
        dg, da, dv = interp(txt(d, 'groupId')), interp(txt(d, 'artifactId')), interp(txt(d, 'version'))
        managed[(dg, da)] = dv
        if dv and txt(d, 'scope') != 'import':
            cons.append((dg, da, clean(dv)))
    deps = []
    de = root.find(NS + 'dependencies')
    for d in (list(de) if de is not None else []):
        if (txt(d, 'scope') or 'compile') in ('test', 'provided', 'system') or txt(d, 'optional') == 'true':
            continue
        dg, da = interp(txt(d, 'groupId')), interp(txt(d, 'artifactId'))
        dv = clean(interp(txt(d, 'version')) or managed.get((dg, da)))
        if dv:
            deps.append((dg, da, dv, txt(d, 'type') or 'jar'))
    _pom[key] = (txt(root, 'packaging') or 'jar', deps, cons)
    return _pom[key]


def resolve(roots, pins):
    sel = {(g, a): v for g, a, v in roots}
    sel.update(pins)
    while True:
        req, creq, edges, seen, todo = {}, {}, [], set(), [(g, a) for g, a, _ in roots]
        for g, a, v in roots:
            req.setdefault((g, a), set()).add(v)
        while todo:
            ga = todo.pop(0)
            if ga in seen:
                continue
            seen.add(ga)
            _, deps, cons = pom(*ga, sel[ga])
            for cg, ca, cv in cons:
                creq.setdefault((cg, ca), set()).add(cv)
            for dg, da, dv, _ in deps:
                req.setdefault((dg, da), set()).add(dv)
                sel.setdefault((dg, da), dv)
                edges.append((ga, (dg, da)))
                todo.append((dg, da))
        for k in req:
            if k[0].startswith('androidx.') and k in creq:
                req[k] |= creq[k]
        new = {k: pins.get(k) or max(vs, key=vkey) for k, vs in req.items()}
        if all(sel.get(k) == v for k, v in new.items()):
            return new, edges
        sel.update(new)


def main():
    roots, withs, pins = [], [], {}
    for line in open(sys.argv[1]):
        line = line.split('#')[0].strip()
        if not line:
            continue
        kind, _, gav = line.rpartition(' ')
        g, a, v = gav.split(':')[:3]
        {'': roots, 'with': withs}.get(kind, []).append((g, a, v))
        if kind == 'pin':
            pins[(g, a)] = v
    sel, edges = resolve(roots + withs, pins)
    adj = {}
    for p, c in edges:
        adj.setdefault(p, []).append(c)
    reach, stack = set(), [(g, a) for g, a, _ in roots]          # only what the printed roots reach
    while stack:
        n = stack.pop()
        if n not in reach:
            reach.add(n)
            stack.extend(adj.get(n, []))
    kmp = {}                                                      # KMP root -> its -android / -jvm artifact
    for (g, a) in reach:
        for dg, da, _, _ in pom(g, a, sel[(g, a)])[1]:
            if dg == g and da in (a + '-android', a + '-jvm'):
                kmp[(g, a)] = (dg, da)
    red = lambda n: kmp.get(n, n)
    nodes = list(dict.fromkeys(red(n) for n in [(g, a) for g, a, _ in roots] + sorted(reach)))
    indeg, succ = {n: 0 for n in nodes}, {}
    for p, c in {(red(p), red(c)) for p, c in edges if p in reach and red(p) != red(c)}:
        succ.setdefault(p, []).append(c)
        indeg[c] += 1
    order, ready = [], [n for n in nodes if indeg[n] == 0]       # topological: dependents first
    while ready:
        n = ready.pop(0)
        order.append(n)
        for c in sorted(succ.get(n, []), key=nodes.index):
            indeg[c] -= 1
            if indeg[c] == 0:
                ready.append(c)
    order += [n for n in nodes if n not in order]
    skip = set(kmp) | {('org.jetbrains.kotlin', 'kotlin-stdlib-jdk7'), ('org.jetbrains.kotlin', 'kotlin-stdlib-jdk8')}
    out = []
    for g, a in order:
        if (g, a) in skip:
            continue
        v = sel[(g, a)]
        t = pom(g, a, v)[0]
        ty = '<type>aar</type>' if t == 'aar' else ''
        out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{ty}'
                   '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
    block = '\n'.join(out)
    if len(sys.argv) > 2:
        s = open(sys.argv[2]).read()
        i, j = s.index('<!--AAR-DEPS-->') + len('<!--AAR-DEPS-->'), s.index('<!--/AAR-DEPS-->')
        open(sys.argv[2], 'w').write(s[:i] + '\n' + block + '\n    ' + s[j:])
        print(f'{len(out)} dependencies written to {sys.argv[2]}')
    else:
        print(block)


if __name__ == '__main__':
    main()
