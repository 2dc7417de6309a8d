#!/usr/bin/env python3
# Stands for the update check's version server, www.webdebugger.example: answers each POST with VERSION
# ('' = no answer). Args: VERSION [PORT]. Writes a certificate, truststore.p12 and hosts to /tmp/versionstub.
import http.server, os, ssl, sys
d = '/tmp/versionstub/'
n = 'www.webdebugger.example'
os.makedirs(d, exist_ok=True)
open(d + 'hosts', 'w').write('127.0.0.1 ' + n)
if not os.path.exists(d + 'truststore.p12'):
    os.system(f'cd {d} && openssl req -x509 -newkey rsa:2048 -nodes -subj /CN={n} -addext subjectAltName=DNS:{n} -keyout key.pem'
              ' -out cert.pem && keytool -importcert -noprompt -file cert.pem -keystore truststore.p12 -storepass changeit')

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
