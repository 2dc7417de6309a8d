#!/usr/bin/env python3
# Stands for the update check's version server, www.webdebugger.example: answers each POST with the version
# given ('' for no answer). Usage: version_server.py VERSION [PORT]. Writes into /tmp/versionstub a self-signed
# certificate, truststore.p12 (password changeit) and a hosts file naming the server at 127.0.0.1.
import http.server, os, ssl, subprocess as sp, sys
d = '/tmp/versionstub/'
n = 'www.webdebugger.example'
os.makedirs(d, exist_ok=True)
open(d + 'hosts', 'w').write('127.0.0.1 ' + n)
if not os.path.exists(d + 'truststore.p12'):
    sp.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-subj', '/CN=' + n, '-addext', 'subjectAltName=DNS:' + n,
            '-keyout', d + 'key.pem', '-out', d + 'cert.pem'], check=True)
    sp.run(['keytool', '-importcert', '-noprompt', '-file', d + 'cert.pem', '-keystore', d + 'truststore.p12', '-storepass', 'changeit'], check=True)

class Handler(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        self.rfile.read(int(self.headers['Content-Length']))
        self.send_response(200)
        self.end_headers()
        self.wfile.write((sys.argv[1] + '\n').encode())

s = http.server.HTTPServer(('127.0.0.1', int((sys.argv + ['443'])[2])), Handler)
c = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
c.load_cert_chain(d + 'cert.pem', d + 'key.pem')
s.socket = c.wrap_socket(s.socket, server_side=True)
s.serve_forever()
